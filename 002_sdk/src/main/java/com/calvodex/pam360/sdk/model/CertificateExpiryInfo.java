/*
 * Pairs a certificate's common name with its expiry date, both kept as unparsed strings, and
 * prints them in toString.
 */
package com.calvodex.pam360.sdk.model;

public final class CertificateExpiryInfo {
    private String commonName;
    private String expiryDate;


    public String getCommonName()
    {
        return this.commonName;
    }
    public void setCommonName(String commonName)
    {
        this.commonName = commonName;
    }
    public String getExpiryDate()
    {
        return this.expiryDate;
    }
    public void setExpiryDate(String expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    @Override
    public String toString()
    {
        // Both values print in single quotes, and an unset one prints as 'null'.
        return "CertificateExpiryInfo{" +
                "commonName='" + commonName + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                '}';
    }
}
