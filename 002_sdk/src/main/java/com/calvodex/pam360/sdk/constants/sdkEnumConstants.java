/*
 * Defines the fixed option sets that SDK methods accept in place of free strings. Seven of the
 * enums store a keyValue and override toString to return it, so callers convert a constant to its
 * request string with toString(). Operator, Duration, ResetType and CustomFieldType have no
 * keyValue, so their toString yields the constant name. Audit, for example, sends Duration's name
 * directly as a query parameter.
 */
package com.calvodex.pam360.sdk.constants;

/**
 * Constants class to support parameters which can take only some predefined constants
 * Instead of writing predefined constants as String, we can define them in this enum class
 * and pass them to the required methods, where these constants will be converted to string using overridden toString()
 */
public class sdkEnumConstants {

    public enum SearchType {

        STATIC ("static"),
        DYNAMIC ("dynamic"),
        ALL ("all");

        /**
         * Each constant's string is set once through the constructor and returned unchanged by
         * toString.
         */
        private String keyValue;

        @Override
        public String toString() {
            return keyValue;
        }

        SearchType(String keyValue){
            this.keyValue = keyValue;
        }
    }

    public enum SearchColumn {

        RESOURCEGROUP_DESC ("resourceGroupDescription"),
        RESOURCEGROUP_NAME ("resourceGroupName"),
        OWNERID ("ownerId"),
        /**
         * ALL maps to capitalised "All", unlike SearchType.ALL, which maps to "all"; the strings
         * must match exactly.
         */
        ALL ("All");

        private String keyValue;

        @Override
        public String toString() {
            return keyValue;
        }

        SearchColumn(String keyValue){
            this.keyValue = keyValue;
        }
    }

    public enum AccessPermission {

        FULLACCESS ("fullaccess"),
        VIEW ("view"),
        MODIFY ("modify"),
        REVOKE ("revoke");

        private String keyValue;

        @Override
        public String toString() {
            return keyValue;
        }

        AccessPermission(String keyValue){
            this.keyValue = keyValue;
        }
    }

    public enum AuditType {

        USER ("User"),
        RESOURCE ("Resource"),
        /**
         * Audit omits the AUDITTYPE parameter entirely for USERANDRESOURCE instead of sending this
         * string.
         */
        USERANDRESOURCE ("UserAndResource");

        private String keyValue;

        @Override
        public String toString() {
            return keyValue;
        }

        AuditType(String keyValue){
            this.keyValue = keyValue;
        }
    }

    public enum Operator {

        CONTAINS,
        NOT_CONTAINS,
        EQUAL,
        NOT_EQUAL,
        STARTS_WITH,
        ENDS_WITH
    }

    public enum DefaultFields {

        RESOURCENAME ("RESOURCENAME"),
        OPERATINGSYSTEM ("OPERATINGSYSTEM"),
        RESOURCEDESC ("RESOURCEDESC"),
        DEPARTMENT ("DEPARTMENT"),
        LOCATION ("LOCATION"),
        DOMAINNAME ("DOMAINNAME"),
        /**
         * The string "IPADDRESS" differs from the constant name IP_ADDRESS, so toString() and
         * name() return different values for this constant.
         */
        IP_ADDRESS ("IPADDRESS"),
        LOGINNAME ("LOGINNAME");

        private String keyValue;

        @Override
        public String toString() {
            return keyValue;
        }

        DefaultFields(String keyValue){
            this.keyValue = keyValue;
        }
    }

    /**
     * There is no keyValue, so toString returns names like "LAST_7_DAYS", which Audit sends as
     * DURATION.
     */
    public enum Duration {

        TODAY,
        YESTERDAY,
        LAST_7_DAYS
    }

    /**
     * Constant names are mixed case and equal their keyValue strings, so toString and name() agree
     * here.
     */
    public enum PasswordPolicy {

        Strong ("Strong"),
        Low ("Low"),
        Medium ("Medium");

        private String keyValue;

        @Override
        public String toString() {
            return keyValue;
        }

        PasswordPolicy(String keyValue){
            this.keyValue = keyValue;
        }
    }

    public enum GroupType {

        STATIC("STATIC"),
        DYNAMIC("DYNAMIC");

        private String keyValue;

        @Override
        public String toString() {
            return keyValue;
        }

        GroupType(String keyValue){
            this.keyValue = keyValue;
        }
    }

    public enum ResetType {

        LOCAL,
        REMOTE;
    }

    public enum CustomFieldType {

        RESOURCE,
        ACCOUNT;
    }
}
