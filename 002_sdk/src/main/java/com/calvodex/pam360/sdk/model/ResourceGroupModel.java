/*
 * Holds the settings for creating a resource group: its name, type, description and parent name,
 * user-related options, and, for dynamic groups, a match-all flag with a DynamicGroupCriteria. It
 * only stores what setters pass in. Nothing here ties groupType to whether the criteria are set,
 * and the class has no toString.
 */
package com.calvodex.pam360.sdk.model;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;

public final class ResourceGroupModel 
{
    private String groupName;
	
	private sdkEnumConstants.GroupType groupType;
	
	private String description;
	
	/**
	 * Null until setParentgroupName is called; stored exactly as passed.
	 */
	private String parentgroupName;

	//Users
	private String userName;
	
	private sdkEnumConstants.PasswordPolicy passwordpolicy;
	
	/**
	 * Primitive flags, so noHelpdeskRetriveal and matchAllCriteria read false until set.
	 */
	private boolean noHelpdeskRetriveal;
	
	//DynamicGroup
	private boolean matchAllCriteria;
	
	/**
	 * Null until setDynamicGroupCriteria is called. The object is kept by reference, so criteria
	 * later added through its add method show up here too.
	 */
	private DynamicGroupCriteria dynamicGroupCriteria;
	
	
	public String getGroupName()
	{
		return this.groupName;
	}
	
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}
	
	public sdkEnumConstants.GroupType getGroupType()
	{
		return this.groupType;
	}
	
	public void setGroupType(sdkEnumConstants.GroupType groupType)
	{
		this.groupType = groupType;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getParentgroupName()
	{
		return this.parentgroupName;
	}
	
	public void setParentgroupName(String parentgroupName)
	{
		this.parentgroupName = parentgroupName;
	}
	
	public String getUserName()
	{
		return this.userName;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public sdkEnumConstants.PasswordPolicy getPasswordpolicy()
	{
		return this.passwordpolicy;
	}
	
	public void setPasswordpolicy(sdkEnumConstants.PasswordPolicy passwordpolicy)
	{
		this.passwordpolicy = passwordpolicy;
	}
	
	public boolean isNoHelpdeskRetriveal()
	{
		return this.noHelpdeskRetriveal;
	}
	
	public void setNoHelpdeskRetriveal(boolean noHelpdeskRetriveal)
	{
		this.noHelpdeskRetriveal = noHelpdeskRetriveal;
	}
	
	public boolean isMatchAllCriteria()
	{
		return this.matchAllCriteria;
	}

	public void setMatchAllCriteria(boolean matchAllCriteria)
	{
		this.matchAllCriteria = matchAllCriteria;
	}
	
	public DynamicGroupCriteria getDynamicGroupCriteria()
	{
		return this.dynamicGroupCriteria;
	}
	
	public void setDynamicGroupCriteria(DynamicGroupCriteria dynamicGroupCriteria)
	{
		this.dynamicGroupCriteria = dynamicGroupCriteria;
	}
}
