/*
 * Collects filter conditions in a list. Each call to add checks its arguments, builds one
 * criteriaDO and appends it, and getCriteria hands back that same list in insertion order.
 * criteriaDO has a package-private constructor, so outside this package entries can only come from
 * add.
 */
package com.calvodex.pam360.sdk.model;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public final class DynamicGroupCriteria 
{
    public class criteriaDO 
    {
        public  String fieldName;
        
        public  sdkEnumConstants.Operator operator;

        public String customtype;

        public String value;

        criteriaDO()
        {
            
        }
    }

    private List<criteriaDO> criteriaList = new ArrayList<>();
    
    
    public void add( String fieldName, sdkEnumConstants.Operator operator, String customtype, String value) throws SDKInvalidArgumentException
    {
        StringBuilder errorMessage = new StringBuilder();

        if( fieldName == null )
        {
            errorMessage.append( "fieldName," );
        }
        if( operator == null )
        {
            errorMessage.append( "operator," );
        }           
        // Blank text counts as empty, so a value of "   " fails here; customtype is not checked
        // and may be null.
        if( ( value == null ) || ( value.trim().isEmpty() ) )
        {
            errorMessage.append( "value," );
        }

        // error check
        if( errorMessage.length()> 0 )
        {
            // Drops the trailing comma before adding the suffix: with fieldName and value both
            // missing, "fieldName,value," becomes "fieldName,value cannot be null or empty".
            errorMessage.setLength( errorMessage.length() - 1 );
            errorMessage.append( " cannot be null or empty" );

            throw new SDKInvalidArgumentException( errorMessage.toString() );
        }

        criteriaDO dataObject = new criteriaDO();
        
        dataObject.fieldName = fieldName;
        dataObject.operator = operator;
        dataObject.customtype = customtype;
        dataObject.value = value;
                    
        criteriaList.add( dataObject );
    }

    /**
     * Returns the live list, so callers can add or remove entries without going through add's
     * checks.
     */
    public  List<criteriaDO> getCriteria()
    {
        return criteriaList;
    }

  
    
}
