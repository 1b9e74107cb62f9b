package com.syvitia.sdk;

/**
 * What the game tells the SDK about itself; the game hands its implementation to
 * IGGSDKFundamental.
 */
public interface IGGGameDelegate {

    IGGCharacter getCharacter();

    /**
     * The player's current character.
     */
    class IGGCharacter {

        private String charName;

        public String getCharName() {
            return charName;
        }

        public void setCharName(String charName) {
            this.charName = charName;
        }
    }
}
