/*
 * Holds the parameters of an audit query: an audit ID, a date string, start and end times, an
 * audit type, paging values and a duration, with the type and duration taken from enums in
 * sdkEnumConstants. It only stores values. Nothing here relates the times to the duration or
 * checks the paging values, so any such rule belongs to the code that reads the model.
 */
package com.calvodex.pam360.sdk.model;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;

public final class AuditModel
{
    private long auditId;

    private String date;

    private long startTime;

    private long endTime;

    private sdkEnumConstants.AuditType auditType;

    /**
     * Primitive longs, so startIndex and limit read 0 when never set, while the enum fields read
     * null.
     */
    private long startIndex;

    private long limit;

    private sdkEnumConstants.Duration duration;

    public long getAuditId()
    {
        return this.auditId;
    }

    public void setAuditId(long auditId)
    {
        this.auditId = auditId;
    }

    public String getDate()
    {
        return this.date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public long getStartTime()
    {
        return this.startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return this.endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public sdkEnumConstants.AuditType getAuditType()
    {
        return this.auditType;
    }

    public void setAuditType(sdkEnumConstants.AuditType auditType)
    {
        this.auditType = auditType;
    }

    public long getStartIndex()
    {
        return this.startIndex;
    }

    public void setStartIndex(long startIndex)
    {
        this.startIndex = startIndex;
    }

    public long getLimit()
    {
        return this.limit;
    }

    public void setLimit(long limit)
    {
        this.limit = limit;
    }

    public sdkEnumConstants.Duration getDuration()
    {
        return this.duration;
    }

    public void setDuration(sdkEnumConstants.Duration duration)
    {
        this.duration = duration;
    }
}
