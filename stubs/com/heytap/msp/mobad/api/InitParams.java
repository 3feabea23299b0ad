// Stand-in for the ad network SDK's InitParams (com.heytap.msp.mobad.api): the SDK's init options;
// the adapters set none.
package com.heytap.msp.mobad.api;

public class InitParams {
    public static class Builder {
        public InitParams build() {
            return new InitParams();
        }
    }
}
