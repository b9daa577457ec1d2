package com.instreamatic.adman;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; what
 * ad to ask for: site id, region and kind.
 */
public class AdmanRequest {
    public final int siteId;
    public final Region region;
    public final Type type;

    private AdmanRequest(Builder builder) {
        siteId = builder.siteId;
        region = builder.region;
        type = builder.type;
    }

    public static class Builder {
        private int siteId;
        private Region region = Region.EUROPE;
        private Type type = Type.ANY;

        public Builder setSiteId(int siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public AdmanRequest build() {
            return new AdmanRequest(this);
        }
    }
}
