package com.rendato.spectrum.app.util.attribute;

/**
 * This list contains attribute IDs regardless of whether or not
 * they may be directly edited.
 */
public interface AttributeID {
    /**
     * Interface fields are implicitly public static final compile-time constants, so callers
     * inline these values; after changing one, every class that uses it must be recompiled. Each
     * value must also stay distinct, since code that keys on the number alone cannot tell two
     * equal IDs apart.
     */
    int  MTYPE_HANDLE                 = 0x10001;   // Integer
    int  MTYPE_NAME                   = 0x10000;   // String
    int  DEVICE_TYPE                  = 0x23000E;

    // Attributes for the device model
    int  MODEL_OBJECT                 = 0x11F53;
    /**
     * AttributeListExpNode reads MODEL_ID together with DOMAIN_ID to build a CsModelHandle when a
     * context has no MODEL_OBJECT value. Both must resolve to Numbers there, or the fallback
     * yields no value.
     */
    int  MODEL_ID                     = 0x129AA;
    int  MODEL_HANDLE                 = 0x129FA;
    int  MODEL_NAME                   = 0x1006E;
    int  MODEL_CLASS                  = 0x11EE8;
    int  CREATE_TIME                  = 0x11B41;
    int  CREATE_AUTHOR                = 0x11026;
    int  MODEL_STATE                  = 0x1007C;
    int  SIGNIFICANT_MH               = 0x12A56;

    // Attributes from the base device class
    int  CONDITION                    = 0x1000A;
    int  ROLLUP_CONDITION             = 0x10013;
    /**
     * Read with MODEL_ID to build a model handle; see MODEL_ID above.
     */
    int  DOMAIN_ID                    = 0x129AC;
    int  DOMAIN_NAME                  = 0x11D42;
    int  SYS_CONTACT                  = 0x10B5A;
    int  CONTACT_PERSON               = 0x23000C;
    int  SYS_LOCATION                 = 0x1102E;
    int  LOCATION                     = 0x23000D;
    int  SYS_DESCRIPTION              = 0x10052;
    int  VENDOR_NAME                  = 0x11570;
    int  NOTES                        = 0x11564;
    int  CONTACT_STATUS               = 0x10004;
    int  DEV_CONTACT_STATUS           = 0x110ED;
    int  IS_MANAGED                   = 0x1295D;
    int  LEGACY_NETWORK_ADDRESS       = 0x1027F;
    int  NETWORK_ADDRESS              = 0x12D7F;
    int  PRIMARY_IP                   = 0x12D80;
    int  LEGACY_NETWORK_MASK          = 0x110B8;
    int  NETWORK_MASK                 = 0x12DBC;
    int  MAC_ADDRESS                  = 0x110DF;
    int  SECURITY_STRING              = 0x10009;
    int  SEG_CONNECT_LIST             = 0x1007D;

    // Is a submodel of these models (list)
    int HU_PART_MODELS                = 0x100B9;
    int NORMAL_VIEW_TYPE              = 0x1154B;

    int  COMMUNITY_NAME       = 0x10024;
    int  POLLING_INTERVAL     = 0x10071;
    int  LOG_RATIO            = 0x10072;
    int  DCM_RETRY_COUNT      = 0x110C5;
    int  DCM_TIMEOUT          = 0x110C4;
    int  AGENT_PORT           = 0x10023;
    int  SERIAL_NUMBER        = 0x10030;
    int  NORMALIZED_CPU       = 0x12E28;
    int  NORMALIZED_MEMORY    = 0x12E31;
    int  NUM_OF_OC_CLIENTS    = 0x12A7E;
    int  EDIT_MODE            = 0x130CC;
    int  GLOBAL_CONFIG_MTYPE  = 0x10470;

    // The ViB Attributes
    int  VIB_IIB_LIST         = 0x10037;
    int  VIB_CONNECTION_LIST  = 0x1006D;
    int  VIB_DISPLAY_LIST     = 0x10039;
    int  VIB_ZOOMED_LIST      = 0x11D86;
    int  VIB_EDIT_COUNT       = 0x10F5F;
    int  VIB_RASTER_NAME      = 0x1002F;
    int  VIB_WIDTH            = 0x11572;
    int  VIB_HEIGHT           = 0x11573;
    int  VIB_ZOOM_SCALE       = 0x11B2C;
    int  VIB_GROUP_LIST       = 0x11D85;
    int  VIB_TOPO_LABELS      = 0x12BC6;

    int  AUTO_PLACE           = 0x12A92;
    int  SHOW_CONNECTIONS     = 0x12AA2;
    int  ALLOW_CREATE_DESTROY = 0x12AA4;
    int  ALLOW_EDIT_CONTENT   = 0x12AA5;
    int  ALLOW_EDIT_LAYOUT    = 0x12AA6;
    int  VIB_SPOTLIGHT_LIST   = 0x12E1F;

    int  GLOBAL_VIB_IIB_LIST         = 0x12A98;
    int  GLOBAL_VIB_CONNECTION_LIST  = 0x12A96;
    int  GLOBAL_VIB_DISPLAY_LIST     = 0x12A97;
    int  GLOBAL_VIB_ZOOMED_LIST      = 0x12AA1;
    int  GLOBAL_VIB_EDIT_COUNT       = 0x12A9C;
    int  GLOBAL_VIB_RASTER_NAME      = 0x12A9B;
    int  GLOBAL_VIB_WIDTH            = 0x12A9E;
    int  GLOBAL_VIB_HEIGHT           = 0x12A9D;
    int  GLOBAL_VIB_ZOOM_SCALE       = 0x12A9F;
    int  GLOBAL_VIB_GROUP_LIST       = 0x12AA0;

    int  GLOBAL_AUTO_PLACE           = 0x12A94;
    int  GLOBAL_SHOW_CONNECTIONS     = 0x12AA3;

    int  NEIGHBOR_LIST  = 0x12A8C;

    int  IS_EVENT_CREATION_ENABLED = 0x129F8;

    int  PEER_LINK_LIST     = 0x11D3B;
    int  OK_TO_POLL         = 0x11DD8;
    int  LINK_CONDITION     = 0x11D3E;
    int  LIVE_PIPES_ENABLE  = 0x11DF9;
    int  LOCK_CONNECTION    = 0x129F1;

    // Duplicate model related stuff
    int  HOME_MODEL_MH      = 0x11CD2;
    int  MASTER_MODEL_MH    = 0x11CD4;
    int  DUPLICATE_MODEL_LIST = 0x11CD5;
    int  KEY_ATTR_ID         = 0x11CD6;

    // Spectrum PseudoAttrs and stuff
    int FAUX_SERVICE_STATE = 0x4820000;
    /**
     * The pseudo attributes in this file all lie in the 0x482xxxx block, apart from the model
     * attribute IDs. A new one must take a value not yet used there; the highest now in use is
     * 0x48201C4 (NCM_TASK_TIME_COMPLETED_MAP_PSUE).
     */
    int FAUX_SERVICE_NAME = 0x4820001;
    int FAUX_SERVICE_MACHINE = 0x4820002;
    int FAUX_LOG_DATETIME = 0x4820003;
    int FAUX_LOG_MESSAGE = 0x4820004;
    int FAUX_LOG_LIST = 0x4820005;

    /**
     * This has the same value as USER_DUP_MHS_PSEUDOATTR (0x4820075). The two cannot both be case
     * labels in one switch, and anything keyed by the number treats them as one attribute.
     */
    int FAUX_VERSION = 0x4820075;

    // Pipe attributes
    int PIPE_CONDITION = 0x4820006;
    int PIPE_LINK_PAIRS = 0x482001E;
    int PIPE_INDEX = 0x482001F;
    int PIPE_STATE = 0x4820109;

    // Attr to hold perms
    int PERMISSIONS = 0x4820008;

    // Attrs to hold settings for GC MTypes
    int ICON_MODE = 0x482000B;

    // Topo labels
    int TOPO_LABEL = 0x482010A;

    // Attr for interface IDs
    int IF_IPLS = 0x10F1B;
    int IF_ADMIN_STATUS = 0x10E3F;
    int IF_OPER_STATUS = 0x10E40;
    int IF_DEVICE_MDL_HANDLE = 0x10069;
    int IF_DESC = 0x1134B;
    int IF_SPEED = 0x220177;
    int IF_TYPE = 0x11F78;
    int LEGACY_IF_IP_ADDR = 0x10E43;
    int IF_IP_ADDR = 0x12DBB;
    int IF_INDEX = 0x11348;
    int IF_IPMASK_LIST = 0x12DBA;
    int IF_CONNECTS_TO_MH = 0x4820009;  // Pseudo attribute for the model handle of the device that this interface connects to
    int IF_LINKS_WITH_MH = 0x482000A;   // Pseudo attribute for interface model handle connect to
    int IF_NORMALIZED_STATUS = 0x129E5;
    int PORT_DESCRIPTION = 0x129E0;
    int PORT_TYPE = 0x129ED;

    // Used for chassis model management GUI display
                 int COMPONENT_OID = 0x1006A;

    // Added for the map navigator GUI
    int IF_ALIAS = 0x11F7E;

    int SELECTED_MH = 0x482000C;
    int DEVICE_MH = 0x482000D;
    int SELECTED_SEC = 0x482000E;
    int CONTAINER_MH = 0x482000F;
    int CONTAINER_SEC = 0x4820010;

    // for the SNMP Alarm Viewer
    int ALARM_TABLE = 0x4820011;

    // for the SNMP context type
    int CONTEXT_TYPE = 0x4820012;

    // For SEN view filtering
    int FOLDER_OBJECT = 0x482006E;
    int GCFOLDER_NAME = 0x482006F;
    int GCFOLDER_UNIQUE_KEY = 0x482014F;

    // PseudoAttrs for Modelinfo's App Perf Report
    int PERF_ATTRNAME_PSEUDOATTR = 0x4820013;
    int PERF_CURVALUE_PSEUDOATTR = 0x4820014;
    int PERF_CURTIME_PSEUDOATTR = 0x4820015;
    int PERF_MINVALUE_PSEUDOATTR = 0x4820016;
    int PERF_MINTIME_PSEUDOATTR = 0x4820017;
    int PERF_MAXVALUE_PSEUDOATTR = 0x4820018;
    int PERF_MAXTIME_PSEUDOATTR = 0x4820019;
    int PERF_AVGVALUE_PSEUDOATTR = 0x482001A;
    int PERF_ROWINDEX_PSEUDOATTR = 0x4820082;
    int PERF_VISIBLE_MAXVALUE_PSEUDOATTR = 0x482016C;
    int PERF_VISIBLE_MINVALUE_PSEUDOATTR = 0x482016D;

    // PseudoAttrs for the appmanager interface
    int LICENSE_DESC_PSEUDOATTR = 0x4820070;
    int LICENSE_SELECTED_PSEUDOATTR = 0x4820071;
    int LICENSE_MHS_PSEUDOATTR = 0x4820072;
    int LANDSCAPE_SELECTED_PSEUDOATTR = 0x4820079;
    /**
     * Equal to FAUX_VERSION; see the note there before relying on this ID being unique.
     */
    int USER_DUP_MHS_PSEUDOATTR = 0x4820075;  // to keep a list of all duplicates in the layout page.
    int USERGROUP_NAME_PSEUDOATTR = 0x4820077;
    int USERGROUP_MH_PSEUDOATTR = 0x4820078;
    int USER_RESTRICTED_ACCESS = 0x48200A1;

    // PseudoAttrs for the view to hold the previous model mh selection
    int PREVIOUS_MONITOR_MH = 0x48200D5;

    // Pseudo attribute to keep a list of all landscapes on 'Prompt When Starting' on the Landscape UI Operation Manager.
    int PROMPT_LANDSCAPES_PSEUDOATTR = 0x4820080;

    // Pseudo attribute to notify LandscapeSelectPage whether the logged in user is a landscape admin or not.
    int IS_LS_ADMIN_USER = 0x4820091;

    // Fake Service Attrs
    int MALT_CATEGORY = 0x48200B1;
    int MALT_INTERFACE = 0x48200B2;
    int MALT_ACTIVE_NUMBER = 0x48200B3;
    int CHILD_COUNT = 0x48200B4;

    // Attribute to indicate if a model instance represents a global model i.e. GlobalGroup and its subclasses
    int IS_GLOBAL_MODEL = 0x4820108;

    // PseudoAttr to hold a list of duplicate models which should be shown as child models on a duplicate model in EMC UI
    int PSEUDO_DUPMODEL_CHILD_LIST = 0x4820114;

    // Pseudo Attr to store the list of selected duplicate models
    int PSEUDO_DUPLICATE_LIST = 0x4820115;

    // Pseudo Attr to denote if the toolbar should show if the contained mtype's policies are valid
    int SHOW_TOOLBAR_FOR_CONTAINED_MTYPE = 0x4820118;

    // NCM Attributes
    int NCM_ASSERT_DEVICE_ALARM = 0x0820056;
    /**
     * The leading zero changes nothing: these NCM IDs are 0x82xxxx values. Several differ from a
     * pseudo ID only in the top digits, e.g. NCM_POLICY_UNTESTABLE_LIST 0x0820070 versus
     * LICENSE_DESC_PSEUDOATTR 0x4820070, so compare the full value when copying one.
     */
    int NCM_ASSERT_POLICY_ALARM = 0x0820058;
    int NCM_DEVICE_ALARM_SEVERITY = 0x0820055;
    int NCM_POLICY_ALARM_SEVERITY = 0x0820057;
    int NCM_DUPLICATE_MODEL_KEY = 0x082005A;

    int NCM_LAST_MODIFICATION_TIME = 0x0820054;
    int NCM_LAST_TEST_TIME = 0x0820053;

    int NCM_DEVICE_FAMILY_INDEX = 0x082004A;
    int NCM_POLICY_DEFINITION = 0x082004C;
    int NCM_POLICY_REMEDIATION = 0x082005B;
    int NCM_POLICY_STATE = 0x082004B;
    int NCM_POLICY_VERSION = 0x082005C;
    int NCM_POLICY_DISCRIPTION = 0x082006C;
    int NCM_POLICY_COMMIT_TO_STARTUP = 0x0820101;
    int NCM_POLICY_DEVICE_LIST = 0x0820068;
    int NCM_POLICY_SUCCEEDED_LIST = 0x0820069;
    int NCM_POLICY_FAILED_LIST = 0x082006A;
    int NCM_POLICY_UNTESTABLE_LIST = 0x0820070;
    int NCM_POLICY_REMAINING_LIST = 0x082006B;
    int NCM_POLICY_START_TIME = 0x082006D;

    // Pseudo NCM Attributes
    int NCM_POLICY_COMPARISON_TYPE = 0x4820119;
    int NCM_POLICY_IGNORE_CASE = 0x482011A;
    int NCM_POLICY_CONTENT = 0x482011B;
    /**
     * The _PSUE IDs pair with the NCM list attributes by name only, and their numbers are
     * unrelated. For example, NCM_POLICY_DEVICE_LIST is 0x0820068 while
     * NCM_POLICY_DEVICE_LIST_PSUE is 0x4820129, so one cannot be computed from the other.
     */
    int NCM_POLICY_DEVICE_LIST_PSUE = 0x4820129;
    int NCM_POLICY_PASSED_LIST_PSUE = 0x482012A;
    int NCM_POLICY_FAILED_LIST_PSUE = 0x482012B;
    int NCM_POLICY_UNTESTABLE_LIST_PSUE = 0x4820135;
    int NCM_DEVICE_POLICY_STATUS_PSUE = 0x482012C;
    int NCM_POLICY_VIOLATORS_COUNT = 0x482013A;
    int NCM_POLICY_OWNER = 0x482013B;
    /**
     * Lower-case hex digits give the same value as upper case; 0x482014d equals 0x482014D.
     */
    int NCM_POLICY_CONDITION = 0x482014d;

    // NCM Task Attributes
    int NCM_TASK_DEVICE_FAMILY_INDEX = 0x0820041;
    int NCM_TASK_STATE = 0x0820042;
    int NCM_UPLOAD_CONTENT = 0x0820048;
    int NCM_WRITE_NVRAM = 0x0820049;
    int NCM_TASK_DUP_MODEL_KEY = 0x0820059;
    int NCM_TASK_ASSERT_ALARM = 0x082005F;
    int NCM_TASK_ALARM_SEVERITY = 0x082007A;
    int NCM_TASK_ENABLED = 0x0820064;

    int NCM_TASK_DESCRIPTION = 0x082006F;
    int NCM_TASK_REUSABLE = 0x0820077;

    int NCM_TASK_DEVICE_LIST = 0x0820043;
    int NCM_TASK_SUCCEEDED_LIST = 0x0820044;
    int NCM_TASK_FAILED_LIST = 0x0820045;
    int NCM_TASK_REMAINING_LIST = 0x0820046;
    int NCM_TASK_FAILED_ERROR_LIST = 0x0820072;
    int NCM_TASK_TIME_COMPLETED_LIST = 0x08200AC;

    // Pseudo NCM Task Attributes
    int NCM_TASK_DEVICE_LIST_PSUE = 0x4820131;
    int NCM_TASK_PASSED_LIST_PSUE = 0x4820132;
    int NCM_TASK_FAILED_LIST_PSUE = 0x4820133;
    int NCM_TASK_REMAINING_LIST_PSUE = 0x482013f;
    int NCM_DEVICE_TASK_STATUS_PSUE = 0x4820134;
    int NCM_TASK_ERROR_MAP = 0x4820138;
    int NCM_TASK_TIME_COMPLETED_MAP_PSUE = 0x48201C4;
    int NCM_TASK_DEVICE_COUNT = 0x4820139;

    int NCM_TASK_CONDITION = 0x482014e;

    int NCM_GLOBAL_SYNC_SCHEDULE_PSUE = 0x482012D;

    // VLAN Port View audit dim attributes
    int VLAN_PORT_IF = 0x482010d;
    int VLAN_PORT_TRUNKING = 0x482010e;
    int VLAN_PORT_STATE = 0x482010f;

    // For VLAN User Switch
    int VLAN_USER_SWITCH_IP = 0x4820110;
    int VLAN_USER_SWITCH_PORT = 0x4820111;

    // Firewall stuff
    int LEGACY_SECURE_DOMAIN_ADDRESS = 0x12AD1;
    int SECURE_DOMAIN_ADDRESS        = 0x12D83;
    int SECURE_DOMAIN_NAME           = 0x12C04;
    int SECURE_DOMAIN_DISPLAY        = 0x12C05;

    int FLASH_GREEN = 0x11A58;
    int ACKNOWLEDGED = 0x1134E;

    int USER_EMAIL = 0x12912;

    // Change Automation
    int NCM_APPROVAL_MODE = 0x082009F;
    int NCM_INCLUDE_CONFIG_IN_WF = 0x08200A0;
    int SD_TICKET_HANDLE = 0x08200A6;
    int APPROVED_STATUS_ATTR = 0x08200A2;
    int DENIED_STATUS_ATTR = 0x08200A3;
    int SD_TICKET_ERROR_TYPE_ATTR = 0x08200A1;
    int TASK_APPROVER_EMAIL_ATTR = 0x08200A7;
    int CANCELED_STATUS_ATTR = 0x08200A8;
    int TASK_APPROVAL_REQ_STATUS = 0x0820109;
    int AWAITING_APPROVAL_STATUS_ATTR = 0x082010A;

    // GC folders in rulesets for policy household, used to populate tree
    int RULESET_GC_NAMES = 0x4820150;

    // ISM
    int ROLE_IN_USE = 0x48201BE;
}
