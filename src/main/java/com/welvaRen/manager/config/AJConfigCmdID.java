/*
 * Command identifiers for config-service messages; requestConfig and handleGetConfigXML send
 * CMD_CL_CS_CONF_REQ as their request type.
 */
package com.welvaRen.manager.config;

public class AJConfigCmdID 
{
    public static final int CL_CS_QUERYCONFIG_REQ   = 0x2001;
    public static final int CL_CS_QUERYCONFIG_RES   = 0x2002;
    
    public static final int CMD_CL_CS_CONF_REQ      = 0x2003;
    public static final int CMD_CL_CS_CONF_RES      = 0x2004;
}
