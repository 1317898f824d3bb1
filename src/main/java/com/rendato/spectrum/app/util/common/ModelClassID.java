/*
 * Assigns an int code to each model class name. The codes rise strictly from UNKNOWN at 0 to
 * TELECONFERENCE at 125, so no two names share a value, and some values in that range have no
 * name.
 */
package com.rendato.spectrum.app.util.common;

/**
 * This class defines the model classes defined by the Spectrum modeling
 * architecture.
 */
public interface ModelClassID {
   /**
    * These are static final int fields set from literals, so the compiler copies their values into
    * every class that uses them. Changing a number here takes effect in those classes only after
    * they are recompiled too.
    */
   public static final int UNKNOWN                     = 0;
   public static final int OTHER                       = 1;
   public static final int SWITCH                      = 2;
   public static final int ROUTER                      = 3;
   public static final int SWITCH_ROUTER               = 4;
   /**
    * No name is given to 6; the next code after HUB is LINK at 7, so a search here for the value 6
    * finds nothing.
    */
   public static final int HUB                         = 5;
   /**
    * From LINK at 7 through PBX at 46, the codes run one after another with no gaps.
    */
   public static final int LINK                        = 7;
   public static final int NETWORK                     = 8;
   public static final int WORKSTATION_SERVER          = 9;
   public static final int CONTAINER                   = 10;
   public static final int CHASSIS                     = 11;
   public static final int PINGABLE                    = 12;
   public static final int MAC                         = 13;
   public static final int SNMP                        = 14;
   public static final int PORT                        = 15;
   public static final int USER                        = 16;
   public static final int APPLICATION                 = 17;
   public static final int COMPONENT                   = 18;
   public static final int LANDSCAPE                   = 19;
   public static final int ROUTER_APP                  = 20;
   public static final int SWITCH_APP                  = 21;
   public static final int BRIDGE_APP                  = 22;
   public static final int MIB_APP                     = 23;
   public static final int RMON_APPL                   = 24;
   public static final int UNIX                        = 25;
   public static final int NT                          = 26;
   public static final int FIREWALL                    = 27;
   public static final int IDS                         = 28;
   public static final int SECURITY_SCANNER            = 29;
   public static final int ANTI_VIRUS_APPLICATION      = 30;
   public static final int PKI_SYSTEMS                 = 31;
   public static final int PACKET_SNIFFER              = 32;
   public static final int SYSLOGS                     = 33;
   public static final int RESPONSE_TIME_TEST          = 34;
   public static final int RESPONSE_TIME_TEST_HOST     = 35;
   public static final int TRANSPORT_SERVICE           = 36;
   public static final int GENERIC_TL1_DEVICE          = 37;
   public static final int VOIP                        = 38;
   public static final int CMTS                        = 39;
   public static final int WIRELESS                    = 40;
   public static final int CABLE_MODEM_MTA             = 41;
   public static final int VPN                         = 42;
   public static final int DSL                         = 43;
   public static final int MULTIPLEXOR                 = 44;
   public static final int SAN                         = 45;
   /**
    * Codes 47 to 49 are unassigned, and the numbering resumes at 50.
    */
   public static final int PBX                         = 46;
   public static final int SERVICE_MGT_COMPONENT       = 50;
   public static final int SLA_COMPONENT               = 51;
   public static final int CUSTOMER                    = 52;
   public static final int PROCESS                     = 53;
   public static final int DIAGNOSTIC_DATA             = 54;
   public static final int DIAGNOSTIC_COMPONENT        = 55;
   public static final int HOST_CONFIGURATION          = 56;
   /**
    * After 57 the numbering jumps to 103, leaving 58 to 102 without a name.
    */
   public static final int DIAGNOSTIC_SCRIPT           = 57;
   /**
    * From here to the end, the codes run one after another from 103 to 125.
    */
   public static final int POWER_SUPPLY                = 103;
   public static final int AMPLIFIER                   = 104;
   public static final int LINE_MONITOR                = 105;
   public static final int TEST_POINT                  = 106;
   public static final int FIBER_NODE                  = 107;
   public static final int HEFIBER                     = 108;
   public static final int IP_PHONE                    = 109;
   public static final int TELCO                       = 110;
   public static final int LOAD_BALANCER               = 111;
   public static final int LMT                         = 112;
   public static final int FILE_SERVER                 = 113;
   public static final int ENVIRONMENTAL               = 114;
   public static final int AUTOMATIC_TELLER_MACHINE    = 115;
   public static final int CONTENT_FILTER              = 116;
   public static final int APPLICATION_SERVER          = 117;
   public static final int IPRM                        = 118;
   public static final int LAYER_3_TOPOLOGY            = 119;
   public static final int LAYER_3_PATH                = 120;
   public static final int UNMANAGED_DEVICE            = 121;
   public static final int SOFT_SWITCH                 = 122;
   public static final int SECURITY_APPLIANCE          = 123;
   public static final int EVENT_MODEL                 = 124;
   /**
    * 125 is the highest code. Giving a new name a value not already used keeps the set free of
    * duplicates.
    */
   public static final int TELECONFERENCE              = 125;
}
