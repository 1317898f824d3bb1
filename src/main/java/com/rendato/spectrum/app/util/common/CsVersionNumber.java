package com.rendato.spectrum.app.util.common;

//---------------------------------------------------------------------------
// CsVersionNumber
//---------------------------------------------------------------------------
public interface CsVersionNumber
{
    //////////////////////////////////////////////////////////////////////////
    ///**************************************************************************
    /// The following is a quick reference history of the Cs releases and 
    /// the corresponding version numbers.
    /// 
    ///        CsRelease 3.0 Rev 0      (4)
    ///        CsRelease 3.0 Rev 1      (4)
    ///        CsRelease 3.0 Rev 2      (4)
    ///        CsRelease 3.1 Rev 0      (4)
    ///        CsRelease 3.1 Rev 1      (4)
    ///        CsRelease 4.0 Rev 0      (8)
    ///        CsRelease 4.0 Rev 1      (11)
    ///        CsRelease 4.0 Rev 2      (11)
    ///        CsRelease 4.0 Rev 3      (11)
    ///        CsRelease 4.1 Rev 0      (22)         
    ///        CsRelease 5.0 Rev 0      (22) 
    ///        CsRelease 5.0 Rev 1.CS1  (23)
    ///        CsRelease 5.1 Rev 0      (24)
    ///        CsRelease 5.2 Rev 0      (26)
    ///        CsRelease 7.0 Rev 0      (27)
    ///        CsRelease 8.0 Rev 0      (28)
    ///        CsRelease 9.0 Rev 0      (29)
    ///        CsRelease 9.2 Rev 0      (30)
    ///**************************************************************************
    public static final int  CS_RELEASE_INVALID_VERSION   = 0xFFFF; 
                                           
    /**
     * Values never decrease from one release to the next, so a check for a release or later can
     * use >=. CS_RELEASE_INVALID_VERSION (0xFFFF) is above every release number, so such a check
     * treats it as newer than all of them.
     */
    public static final int  CS_RELEASE_3_0_REV0_VERSION    = 4;
    /**
     * Releases 3.0 Rev 0 through 3.1 Rev 1 share 4, so this number cannot tell them apart.
     */
    public static final int  CS_RELEASE_3_0_REV1_VERSION    = 4;
    public static final int  CS_RELEASE_3_0_REV2_VERSION    = 4;
    public static final int  CS_RELEASE_3_1_REV0_VERSION    = 4;
    public static final int  CS_RELEASE_3_1_REV1_VERSION    = 4;
    public static final int  CS_RELEASE_4_0_REV0_VERSION    = 8;
    public static final int  CS_RELEASE_4_0_REV1_VERSION    = 11;
    public static final int  CS_RELEASE_4_0_REV2_VERSION    = 11;
    public static final int  CS_RELEASE_4_0_REV3_VERSION    = 11;
    
    /**
     * 4.1 Rev 0 and 5.0 Rev 0 share 22, so a version test cannot separate these two releases.
     */
    public static final int  CS_RELEASE_4_1_REV0_VERSION    = 22;
    public static final int  CS_RELEASE_5_0_REV0_VERSION    = 22;
    public static final int  CS_RELEASE_5_0_REV1CS1_VERSION = 23;
    public static final int  CS_RELEASE_5_1_REV0_VERSION    = 24;
    public static final int  CS_RELEASE_5_2_REV0_VERSION    = 26;
    public static final int  CS_RELEASE_7_0_REV0_VERSION    = 27;
    public static final int  CS_RELEASE_8_0_REV0_VERSION    = 28;
    public static final int  CS_RELEASE_9_0_REV0_VERSION    = 29;
    public static final int  CS_RELEASE_9_2_REV0_VERSION    = 30;
    
}
