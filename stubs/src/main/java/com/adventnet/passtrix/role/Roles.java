package com.adventnet.passtrix.role;

/**
 * Stand-in for the server class of this name.
 */
public class Roles {

    /** A feature and the role a user needs for it, which bears the feature's name. */
    public static class FeatureRole {

        public final String roleName;

        private FeatureRole(String roleName) {
            this.roleName = roleName;
        }

        public static FeatureRole get(String feature) {
            return new FeatureRole(feature);
        }
    }
}
