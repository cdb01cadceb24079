/*
 * Describes who asked for passwords and what they asked for: the requester's ID and names plus a
 * list of RequestedEntity items. The list grows through addToRequestedEntities or is replaced
 * through setRequestList.
 */
package com.calvodex.pam360.sdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PasswordRequestDetails 
{
    private long requesterID;

    private String requesterUsername;

    private String requesterFullName;

    private List<RequestedEntity> requestList = new ArrayList<>();

    public long getRequesterID() 
    {
        return this.requesterID;
    }

    public void setRequesterID( long requesterID ) 
    {
        this.requesterID = requesterID;
    }
    
    public String getRequesterUsername()
    {
        return this.requesterUsername;
    }

    public void setRequesterUsername( String requesterUsername )
    {
        this.requesterUsername = requesterUsername;
    }
    
    public String getRequesterFullName()
    {
        return this.requesterFullName;
    }

    public void setRequesterFullName( String requesterFullName )
    {
        this.requesterFullName = requesterFullName;
    }
    
    /**
     * Gives a read-only view of the current list, so callers cannot add to it, though later
     * additions through this class still show in the view.
     */
    public List<RequestedEntity> getRequestedEntites()
    {
        return Collections.unmodifiableList( requestList );
    }

    /**
     * Stores the given list itself, and addToRequestedEntities then appends to it, so the list
     * must allow add. A null list makes both that method and getRequestedEntites throw
     * NullPointerException.
     */
    public void setRequestList( List<RequestedEntity> requestList )
    {
        this.requestList = requestList;
    }

    public void addToRequestedEntities( RequestedEntity requestedItems )
    {
        this.requestList.add( requestedItems );
    }
    
    @Override
    public String toString() 
    {
        return "PasswordRequest{"+
                "requesterID="  + requesterID +
                ", requesterUsername='"  + requesterUsername + '\'' +
                ", requesterFullName='"  + requesterFullName + '\'' +
                ", requestedItems="  + requestList+
                '}';
    }
}
