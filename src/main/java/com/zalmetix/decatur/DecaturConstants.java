/*
 * Declares the package's shared numeric constants as int fields of one interface, so the language
 * makes each of them public, static and final. They cover error and result codes, state numbers
 * for sessions, views, transfers and queries, command and session-command numbers, notification
 * codes, key codes, bit flags and tag numbers. Code reads them as DecaturConstants.name, or
 * unqualified from a class that implements the interface. Every value is a compile-time constant,
 * so each reading class takes the value when that class is compiled, and a changed number reaches
 * it only after it is recompiled. Many names share a number, within a group and across groups, so
 * an int alone does not say which name produced it.
 */
package com.zalmetix.decatur;

/**
 * The suppression only silences an IDE inspection that suggests narrower access. It changes
 * nothing in the interface, whose fields are public whatever modifiers are written.
 */
@SuppressWarnings("WeakerAccess")
public interface DecaturConstants {
    /**
     * kUnknownError is the only negative code among the k...Error names, so a test such as result
     * < kNoError picks it out from kNoError and from every positive error code.
     */
    int kUnknownError = -1;
    int kNoError = 0;

    /**
     * kParsingError and kGatewaySecurityCheckFailed are both 1, so a result of 1 cannot show which
     * was meant. A switch cannot carry both as case labels, because Java rejects two case
     * constants with the same value.
     */
    int kParsingError = 1;

    int kGatewaySecurityCheckFailed = 1;
    /**
     * kInvalidatedSecurity holds 15, the same value as kRemoteInvalidatedSecurity, so an equality
     * test against either name gives the same answer for a status of 15.
     */
    int kInvalidatedSecurity = 15;

    /**
     * tagOccurence through tagScrollLockOn run without a gap from 192 to 199, so tagDay is
     * tagOccurence + 1 and tagScrollLockOn is tagOccurence + 7. tagFirst stands apart at 371,
     * between tagMaxFiles (370) and tagAllowHuge (372) in the tag block further down.
     */
    int tagOccurence = 192;
    int tagDay = 193;
    int tagMonth = 194;
    int tagYear = 195;
    int tagZone = 196;
    int tagCapsLockOn = 197;
    int tagNumLockOn = 198;
    int tagScrollLockOn = 199;
    int tagFirst = 371;

    int kWriteEmail = 3;

    int kNone = 0;

    /**
     * The renderer codes are numbered 0 to 2. kRendererNewData shares 0 with kNoError and kNone,
     * so a renderer value only means something where the caller already knows it came from the
     * renderer.
     */
    int kRendererNewData = 0;
    int kRendererAllocFailed = 1;
    int kRendererOperationFailed = 2;

    /**
     * Together with kUnknownEncryptionError (2), kMissingContextError (3), kMissingEncryptionError
     * (4), kAuthenticationFailed (5) and kUnknownTokenError (6), these codes cover every number
     * from 2 to 12. The number 9 carries two names, kInvalidArgumentError and
     * kMinimumEncryptionUnavailable.
     */
    int kInvalidCommandError = 8;
    int kInvalidArgumentError = 9;
    int kNotConnectedError = 10;
    int kInvalidCallerThreadError = 11;
    int kOperationFailedError = 12;
    int kNotUpdateableError = 7;
    int kMissingContextError = 3;
    int kMissingEncryptionError = 4;
    int kMinimumEncryptionUnavailable = 9;

    int kUnknownEncryptionError = 2;

    /**
     * kAuthenticationFailed (5) and kInvalidPin (24) match kRemoteAuthenticationFailed and
     * kRemoteRejectedPin in the kRemote series, so a value of 5 or 24 compares equal to either
     * name of its pair.
     */
    int kAuthenticationFailed = 5;
    int kInvalidPin = 24;

    /**
     * kNoAction shares 0 with kAddFile, while kRenameFile (1), kChangeFile (2) and kDeleteFile (3)
     * follow in order. A value of 0 therefore reads as both no action and an added file, and only
     * the field it came from tells them apart.
     */
    int kNoAction = 0;
    int kRenameFile = 1;

    /**
     * kInventoryWantRefreshed and kInventoryAttached are both 1. kInventoryWantCached is 0 like
     * kInventoryInitialized and kInventoryStart, so every inventory int has to be read against the
     * field or call it came from.
     */
    int kInventoryWantCached = 0;
    int kInventoryWantRefreshed = 1;
    int kInventoryAttached = 1;
    int kInventoryDetached = 2;

    /**
     * The kRemote codes step by one from 0 to 24, except that no kRemote name has the value 9. A
     * table indexed by these codes needs 25 slots, and slot 9 has no name.
     */
    int kRemoteAccepted = 0;
    int kRemoteAlreadyConnected = 1;
    int kRemoteRejected = 2;
    int kRemoteDeactivated = 3;
    int kRemoteUnavailable = 4;
    int kRemoteAuthenticationFailed = 5;
    int kRemoteLoggedOff = 6;
    int kRemoteReceivingShow = 7;
    int kRemoteUnsupportedEncryption = 8;
    int kRemoteTimedOut = 10;
    int kRemoteCannotWriteToLogFile = 11;
    int kRemoteProductIncompatible = 12;
    int kRemoteProductVersionIncompatible = 13;
    int kRemoteTutorOnly = 14;
    int kRemoteInvalidatedSecurity = 15;
    int kRemoteFullyConnected = 16;
    int kRemoteNoLoginReceived = 17;
    int kRemoteNoSelectReceived = 18;
    int kRemoteLoggedOn = 19;
    int kRemoteWrongUser = 20;
    int kRemoteNotTechConsole = 21;
    int kRemoteNoSmartcardProvider = 22;
    int kRemoteWrongChannel = 23;
    int kRemoteRejectedPin = 24;

    /**
     * kTutorIsSendingWinDataError equals kAuthenticationFailed (5), so one switch cannot list both
     * as case labels.
     */
    int kTutorIsSendingWinDataError = 5;

    /**
     * The plain icon ids run from 1 to 4, but the message icon flags use 1, 2, 4 and 8. Copying
     * kWarningIcon (3) into a message flag word would set the bits of kMessageIconInformation and
     * kMessageIconQuestion together, so icons have to be translated by name, not by value.
     */
    int kInformationIcon = 1;
    int kQuestionIcon = 2;
    int kWarningIcon = 3;
    int kStopIcon = 4;
// Message Constants -----------------------------------------
    int kMessageIconMask = 0x0000000F;
    /**
     * The low four bits hold the icon. For flags = kMessageIconWarning | kMessageSeverityWarning |
     * kMessageAlignCenter = 0x00020024, flags & kMessageIconMask gives 0x4 and flags &
     * kMessageSeverityMask gives 0x20, because the two masks cover separate bits.
     */
    int kMessageIconInformation = kInformationIcon;
    int kMessageIconQuestion = kQuestionIcon;
    int kMessageIconWarning = 0x00000004;
    int kMessageIconCritical = 0x00000008;

    /**
     * Severity uses bits 4 to 7 with one bit per level: 0x10, 0x20 and 0x40. OR-ing a severity
     * with an icon keeps both readable, but OR-ing two severities sets two bits, and an equality
     * test against any single level then fails.
     */
    int kMessageSeverityMask = 0x000000F0;
    int kMessageSeverityInformation = 0x00000010;
    int kMessageSeverityWarning = 0x00000020;
    int kMessageSeverityCritical = 0x00000040;

    /**
     * kMessageThemeBackground (0x200) lies outside the icon, severity and sound masks and below
     * the layout bits, so OR-ing it in leaves everything those masks extract unchanged.
     */
    int kMessageThemeBackground = 0x00000200;

    /**
     * The layout flags are single bits from 0x00010000 to 0x00080000 and have no mask of their
     * own, so each one is tested on its own with (flags & flag) != 0.
     */
    int kMessageSingleLine = 0x00010000;
    int kMessageAlignCenter = 0x00020000;
    int kMessageAlignNear = 0x00040000;
    int kMessageAlignFar = 0x00080000;

    /**
     * Sound sits in the top four bits, so kMessageSoundMask is negative as an int, and the sound
     * number is (flags & kMessageSoundMask) >>> 28, since >> would copy the sign bit. The sound
     * values are not single bits: Hand (0x30000000) is Asterisk plus Exclamation, and Ok
     * (0x50000000) is Asterisk plus Question. (flags & kMessageSoundAsterisk) != 0 is therefore
     * true for Hand and Ok as well, so compare the masked value for equality.
     */
    int kMessageSoundMask = 0xF0000000;
    int kMessageSoundAsterisk = 0x10000000;
    int kMessageSoundExclamation = 0x20000000;
    int kMessageSoundQuestion = 0x40000000;
    int kMessageSoundHand = 0x30000000;
    int kMessageSoundOk = 0x50000000;

    /**
     * kWindows98 (2) and kWindowsME (3) continue the variant numbering that starts with kWindows95
     * (1). kWindowsOS (4) belongs instead to the OS series with kWindows16OS (1) and kAndroidOS
     * (10), which reuses the same small numbers.
     */
    int kWindows98 = 2;
    int kWindowsME = 3;
    int kWindowsOS = 4;

    int kWindows16OS = 1;

    /**
     * kAndroidOS is written in hex but equals 10. It follows kIOS (9) and comes before kChromeOS
     * (11) in the OS series that starts at kUndefinedOS (0).
     */
    int kAndroidOS = 0xa;

    int kIOS = 0x9;
    /**
     * kAndroid (0x18), kIOSAppStore (0x19) and kIOSEnterprise (0x1a) are 24, 25 and 26, so they
     * carry the variant series on directly after kDebian (23). They are variant numbers, apart
     * from kAndroidOS and kIOS in the OS series.
     */
    int kIOSAppStore = 0x19;
    int kIOSEnterprise = 0x1a;
    int kAndroid = 0x18;

    /**
     * With kAcceptedSelectCmd (2), kLoginCmd (7), kSysInfoCmd (8), kConfigCmd (9), kMessageCmd
     * (10) and kActionCmd (11), these names fill every command number from 1 to 11. kRejectCmd (3)
     * and kRejectedCmd (4) are distinct numbers despite their close names.
     */
    int kAcceptedCmd = 1;
    int kRejectCmd = 3;
    int kRejectedCmd = 4;
    int kSelectCmd = 5;
    int kJournalHistoryItems = 32;

    int kKeyboardInputCmd = 141;

    int kAcceptedSelectCmd = 2;

    int kGetMessageList = 1;

    int kSessionClosed = 11;

    int kSessionAborted = 4;

    /**
     * Colour depths use 1 for k2Color, 2 for k16Color and 3 for k256Color, while kHighColor and
     * kUnlimitedColor both hold 0. A depth of 0 matches two names, and the numbers do not rise
     * with the colour count.
     */
    int k16Color = 2;

    int kHighColor = 0;

    int k256Color = 3;

    int kUnlimitedColor = 0;
    /**
     * kViewProportional (0), kViewScaledToFit (1) and kViewFixedSize (2) form a 0-to-2 series. Its
     * 0 is the same number as kViewShare, kViewRemote and kViewInitialized, which belong to other
     * series.
     */
    int kViewProportional = 0;

    int kRemoteScreenInfoCmd = 33;
    int kActionCmd = 11;

    int k2Color = 1;
    int kStudentRegister = 1;

    int kGetRecipientList = 3;

    /**
     * The thread ids are kMainThread 0, kCoreThread 1 and kRendererThread 2, and kLastThread
     * repeats 2. A loop from kMainThread to kLastThread inclusive visits all three ids, and
     * kLastThread + 1 gives the count, 3.
     */
    int kCoreThread = 1;

    int kValidateOperator = 5;

    int kFileListCmd = 91;

    /**
     * The key and credential operations fill 0 to 6 without a gap. kEncryptSecurityKey is 0 and
     * kEncryptGatewayKey 1, the username and password encrypts are 2 and 3, kDecryptGatewayKey is
     * 4, and the username and password decrypts are 5 and 6.
     */
    int kEncryptSecurityKey = 0;

    /**
     * The kStudentRegister field values are single bits, from Forename 1 and Surname 2 up to
     * Username 512, so a set of fields is their OR. For example, Forename | Surname | Room is 1 +
     * 2 + 256 = 259. The separate kStudentRegister constant also equals 1 and is not one of these
     * bits.
     */
    int kStudentRegisterForename = 1;

    int kTCCTL = 2;

    int kPinUpdate = 3;

    int kPinClear = 2;

    int kStudentSurvey = 0;

    int kLoginCmd = 7;

    int kGeoLocationCmd = 144;

    int kApprovedWebListSessionCmd = 34;

    int kAudioSampleCmd = 173;

    int kSurveyCmd = 51;

    int kStudentQandAInfoCmd = 116;

    int kChannelUpdateCmd = 50;

    int kConfigCmd = 9;

    int kValidatePinSession = 1;

    int kOperatorName = 2;

    int kStudentRegisterSurname = 2;

    int kProductName = 3;

    int kStudentRegisterClassname = 4;

    int kSysInfoCmd = 8;

    int AppConfig = 8;

    int kFakeClient = 5;

    int kWindows95 = 1;

    int kHostName = 5;

    /**
     * kActiveComputers opens a run of ids from 1 to 33 without a gap, ending with
     * kJournalHistoryItems (32) and kMonitoredDevices (33). Its members are spread through the
     * interface, and an array of 34 holds one entry per id with index 0 spare.
     */
    int kActiveComputers = 1;

    int kEncryptGatewayKey = 1;
    int kDecryptGatewayKey = 4;
    int kFileChecksumCmd = 85;

    int kAdhocClient = 4;

    int kLoginUser = 4;

    int kLogoutUser = 5;
    int kAutoTickleCmd = 41;

    int kSessionDisconnected = 8;

    int kPredefinedAnswers = 1;

    /**
     * The ...SessionCmd numbers form their own series from 0 to 50 that reuses command numbers.
     * kStudentSurveyRequestSessionCmd is 5 like kSelectCmd, and kChannelUpdateSessionCmd is 9 like
     * kConfigCmd, so a number names a command only once its series is known.
     */
    int kStudentSurveyRequestSessionCmd = 5;

    int kFlushCmd = 6;

    int kPendingResponses = 19;

    int kViewDetached = 4;

    /**
     * The transport states are numbered 0 to 3 without a gap, so they index a four-element array
     * directly. The same numbers appear in the session, view and thumbnail state series.
     */
    int kTransportInitializing = 0;
    int kTransportOpened = 1;
    int kTransportAborted = 2;
    int kTransportClosed = 3;

    /**
     * With the kSession state names further down, session states fill 0 to 16. kSessionOk and
     * kSessionInitializing are both 0, and kSessionWrongProtocolVer and kSessionInitialized are
     * both 1, so a switch on session status can list only one name from each pair.
     */
    int kSessionInitializing = 0;
    int kSessionInitialized = 1;
    int kSessionConnecting = 2;
    int kSessionAuthenticating = 5;
    int kSessionDisconnecting = 7;

    /**
     * For all twelve whiteboard operations, the command number is the matching session-command
     * number plus 121. For example, kClearWhiteboardCmd 163 pairs with kClearWhiteboardSessionCmd
     * 42, and kWhiteboardToolCmd 165 pairs with kWhiteboardToolSessionCmd 44.
     */
    int kWhiteboardToolCmd = 165;
    int kCreatePageCmd = 150;

    int kChangeFile = 2;
    /**
     * kSystemRestart is written as 0x000003 but is plain 3, right after kSystemShutdown (2).
     * kSystemPowerOn further down is 9, so these power values are not one contiguous range.
     */
    int kSystemShutdown = 2;
    int kSystemRestart = 0x000003;

    int kSurveyInProgress = 1;

    int kDeleteFile = 3;

    int kUnknownTokenError = 6;

    /**
     * The kQandA...CmdMask values are twenty single bits, from kQandAShowDialogCmdMask (1) to
     * kQandAExcludedCmdMask (524288), and kQandACmdMaskNone is 0. Several of them fit in one int:
     * kQandAAnswerCmdMask | kQandAStudentInfoCmdMask is 2 + 1024 = 1026, and (mask &
     * kQandAAnswerCmdMask) != 0 tests one of them.
     */
    int kQandAAnswerCmdMask = 2;
    int kQandASetStudentStateCmdMask = 2048;
    int kQandAStudentInfoCmdMask = 1024;

    int kQandAPeerAssessModeCmdMask = 16384;

    /**
     * kLicenceTypeServer (1) and kLicenceTypeManual (2) start at 1, so 0 matches neither licence
     * type.
     */
    int kLicenceTypeServer = 1;

    int kChatDeclineCmd = 15;

    int kStudentComputers = 14;

    int kMonitoredDevices = 33;

    int kGatewayComputers = 7;

    int kMessageCmd = 10;

    int k180Degs = 2;

    int kBatteryStatus = 3;

    /**
     * The thumbnail states use the same numbers as the view states: Initialized 0, Attaching 1,
     * Attached 2, Detaching 3, Detached 4, Aborted 5. A thumbnail name and a view name with the
     * same ending are equal ints.
     */
    int kThumbnailInitialized = 0;
    int kThumbnailDetaching = 3;

    int kPinUpdateFailed = 4;

    int kDeviceName = 1;
    int kDeviceChangeCmd = 175;

    int kWhiteboardMouseEventSessionCmd = 37;
    int kCloseWhiteboardSessionCmd = 46;

    int kAddFile = 0;

    int kChannelUpdateSessionCmd = 9;

    int kTickleCmd = 40;

    int AppTechConsole = 0x4;

    int kGroupMode = 1;

    /**
     * The file transfer states run from 0 to 6, with two pairs on one number: kFileTransferPending
     * and kFileTransferStarting are both 2, and kFileTransferRunning and kFileTransferStarted are
     * both 3. A switch can carry only one name of each pair.
     */
    int kFileTransferInitializing = 0x00000000;

    int kSelectGroupRequestCmd = 117;
    int kSendCharCmd = 25;

    /**
     * The lesson fields are single bits: Title 1, Room 2, Teacher 4, Objectives 8 and Outcome 16.
     * A set of fields is their OR, so all five together are 31.
     */
    int kLessonRoom = 2;
    int kLessonTeacher = 4;
    int kLessonTitle = 1;
    int kLessonObjectives = 8;

    int kTeamMode = 0;

    int kSettingsUpdateCmd = 64;

    int kLaunchApplicationSessionCmd = 30;
    int kUndefinedOS = 0;

    int kClient = 0;

    int kViewShow = 1;

    int kDeleteJournalEntryCmd = 155;

    int kChatCmd = 12;

    int kInventoryStart = 0x0;

    int kWindows81 = 15;

    /**
     * The enclosure values are sparse, ranging from kEnclosureUnknown (0) up to kEnclosureVirtual
     * (256) and kEnclosureMobile (1001). A map or switch fits them, but an array indexed by them
     * would need 1002 slots.
     */
    int kEnclosureUnknown = 0x0;

    int kChatJoinCmd = 17;

    int kFixedRoom = 1;

    /**
     * The application types fill 0 to 9 without a gap, from AppAgent (0) to AppWebSlave (9).
     * AppTechConsole (4) and AppConfig (8) are declared apart from this block.
     */
    int AppAgent = 0;
    int AppControl = 1;
    int AppJoinClass = 6;
    int AppNotify = 3;
    int AppNotifyConsole = 7;
    int AppStudent = 5;
    int AppTutor = 2;
    int AppWebSlave = 9;
    /**
     * The CN_ notification codes lie between 1 (CN_CHAT) and 110 (CN_AUDIO_STATUS_CHANGE). Some
     * numbers carry more than one name, so a dispatcher switching on these codes can use only one
     * name per number.
     */
    int CN_ACTION = 32;
    int CN_ACTIVITYITEMADDED = 36;
    int CN_ACTIVITYITEMSCLEARED = 37;
    int CN_AUDIO_ERROR = 109;
    int CN_AUDIO_STATUS_CHANGE = 110;
    int CN_BATTERYINFOUPDATED = 68;
    int CN_BLANKSCREEN = 35;
    int CN_CHAT = 1;
    int CN_CHATCLOSE = 4;
    int CN_CHATMEMBERJOINED = 2;
    int CN_CHATMEMBERLEFT = 3;
    int CN_CHATREQUEST = 20;
    int CN_CLIPBOARD_CONTENT_CHANGED = 106;
    int CN_CLIPBOARD_CONTENT_READ = 107;
    int CN_CLIPBOARD_CONTENT_WRITE = 108;
    /**
     * The cloud storage codes fill 81 to 94, but their result order differs between operations.
     * SIGNIN goes SUCCESS 81, FAILED 82, CANCELLED 83, while EXPROPERTY goes SUCCESS 89, CANCELLED
     * 90, FAILED 91. A FAILED code cannot be found by adding a fixed offset to SUCCESS, so look
     * each one up by name.
     */
    int CN_CLOUD_STORAGE_CREATE_ITEM_CANCELLED = 94;
    int CN_CLOUD_STORAGE_CREATE_ITEM_FAILED = 93;
    int CN_CLOUD_STORAGE_CREATE_ITEM_SUCCESS = 92;
    int CN_CLOUD_STORAGE_EXPROPERTY_CANCELLED = 90;
    int CN_CLOUD_STORAGE_EXPROPERTY_FAILED = 91;
    int CN_CLOUD_STORAGE_EXPROPERTY_SUCCESS = 89;
    int CN_CLOUD_STORAGE_SIGNED_OUT = 84;
    int CN_CLOUD_STORAGE_SIGNIN_CANCELLED = 83;
    int CN_CLOUD_STORAGE_SIGNIN_FAILED = 82;
    int CN_CLOUD_STORAGE_SIGNIN_SUCCESS = 81;
    int CN_CLOUD_STORAGE_SYNC_CANCELLED = 88;
    int CN_CLOUD_STORAGE_SYNC_FAILED = 87;
    int CN_CLOUD_STORAGE_SYNC_STARTED = 85;
    int CN_CLOUD_STORAGE_SYNC_SUCCESS = 86;
    int CN_CURRENTMONITOREDAPP = 79;
    int CN_CURRENTMONITOREDWEBSITE = 80;
    int CN_DROPBOX_CHANGE = 67;
    /**
     * The file system enumerator codes fill 95 to 98 (STARTED, SUCCESS, FAILED, CANCELLED). The
     * journal codes follow without a gap from 99 to 104, write results then undo results, each in
     * the order SUCCESS, FAILED, CANCELLED.
     */
    int CN_FILESYSTEM_ENUMERATOR_CANCELLED = 98;
    int CN_FILESYSTEM_ENUMERATOR_FAILED = 97;
    int CN_FILESYSTEM_ENUMERATOR_STARTED = 95;
    int CN_FILESYSTEM_ENUMERATOR_SUCCESS = 96;
    int CN_FILETRANSFERFINISHED = 75;
    int CN_FILETRANSFERSTARTED = 74;
    int CN_FINDABORTED = 72;
    int CN_FINDCOMPLETED = 71;
    int CN_FINDSTATUSCHANGED = 5;
    int CN_HIDESURVEYRESULT = 26;
    int CN_IMAGECONVERTCOMPLETED = 77;
    int CN_IMAGECONVERTFAILED = 78;
    int CN_INVENTORYUPDATED = 34;
    int CN_JOURNAL_UNDO_CANCELLED = 104;
    int CN_JOURNAL_UNDO_FAILED = 103;
    int CN_JOURNAL_UNDO_SUCCESS = 102;
    int CN_JOURNAL_WRITE_CANCELLED = 101;
    int CN_JOURNAL_WRITE_FAILED = 100;
    int CN_JOURNAL_WRITE_SUCCESS = 99;
    int CN_KEYSTATECHANGED = 15;
    int CN_LESSONDETAILSUPDATED = 30;
    int CN_LICENSEDCOUNTEXCEEDED = 76;
    int CN_LISTCLEARED = 7;
    int CN_LISTITEMADDED = 9;
    int CN_LISTITEMREMOVED = 10;
    int CN_LISTITEMUPDATED = 11;
    int CN_LISTUPDATED = 8;
    int CN_LIST_INITIALISATION_COMPLETE = 13;
    int CN_LOCKKEYBOARD = 21;
    int CN_LOCKMOUSE = 22;
    int CN_PEERREMONSTRATING = 70;
    int CN_PENDINGCHAT = 19;
    int CN_PENDINGLIST = 12;
    int CN_PENDINGSESSION = 16;
    int CN_PENDINGVIEW = 17;
    int CN_QANDA_BOUNCED_TO_STUDENT = 62;
    int CN_QANDA_ENABLE_RESPONSES = 46;
    int CN_QANDA_FINISHED = 43;
    int CN_QANDA_HAVE_ALL_RESPONSES = 60;
    int CN_QANDA_LOCAL_STUDENT_RESULT = 53;
    int CN_QANDA_PEER_REVIEW_FINISHED = 55;
    int CN_QANDA_PEER_REVIEW_RECEIVED = 61;
    int CN_QANDA_PEER_REVIEW_RESULT = 52;
    int CN_QANDA_PLAY_SOUND = 57;
    int CN_QANDA_QUESTION_ASKED = 44;
    int CN_QANDA_QUESTION_FINISHED = 45;
    int CN_QANDA_RANDOM_SELECT_CHANGED = 64;
    int CN_QANDA_REQUESTED_PEER_REVIEW = 54;
    int CN_QANDA_RESPONSES = 50;
    int CN_QANDA_START = 42;
    int CN_QANDA_STUDENTS_ASSIGNED = 47;
    int CN_QANDA_STUDENT_EXCLUDED = 56;
    int CN_QANDA_STUDENT_INFO_UPDATED = 51;
    int CN_QANDA_STUDENT_RESPONSE_RECEIVED = 58;
    int CN_QANDA_STUDENT_TIMED_OUT = 59;
    int CN_QANDA_TEAMS_ASSIGNED = 48;
    int CN_QANDA_TEAMS_CHANGED = 63;
    int CN_QANDA_TEAM_POINTS = 49;
    int CN_RANDOM_CANDIDATE = 41;
    int CN_RANDOM_STUDENT_CHANGED = 66;
    int CN_RENDERERSTATUS = 14;
    int CN_REWARDCHANGED = 40;
    int CN_SELECT_GROUP_REQUEST = 65;
    /**
     * CN_SESSIONSTATUSCHANGED, CN_STATUSCHANGED, CN_VIEWSTATUSCHANGED and CN_FINDSTATUSCHANGED are
     * all 5. A receiver of code 5 learns which kind of status changed only from the object that
     * sent it.
     */
    int CN_SESSIONSTATUSCHANGED = 5;
    int CN_SETTINGSUPDATED = 31;
    int CN_SHOWEND = 18;
    /**
     * CN_SHOWSTART is 17, the same as CN_PENDINGVIEW, and CN_SHOWEND follows at 18. A handler for
     * 17 matches both names.
     */
    int CN_SHOWSTART = 17;
    int CN_SHOWSURVEYRESULT = 25;
    int CN_STARTSCREENCAPTURE = 38;
    int CN_STATUSCHANGED = 5;
    int CN_STOPSCREENCAPTURE = 39;
    int CN_SURVEY = 23;
    int CN_SURVEYCANCELLED = 24;
    int CN_SURVEYDROPOUT = 29;
    int CN_SURVEYRESPONSE = 28;
    int CN_SURVEYRESULTUPDATED = 27;
    int CN_TAGGED_VALUE_CHANGED = 73;
    int CN_THUMBNAILUPDATED = 33;
    int CN_VIEWINVALIDATED = 6;
    int CN_VIEWSTATUSCHANGED = 5;
    int CN_WHITEBOARD_EVENT = 105;
    int CN_WLANINFOUPDATED = 69;
    /**
     * Key_0 to Key_9 run without a gap from 2 to 11, so the key for digit d (0 to 9) is Key_0 + d.
     * For example, Key_0 + 7 = 9 = Key_7. Key_Escape is 1 and Key_Unknown is 0.
     */
    int Key_0 = 2;
    int Key_1 = 3;
    int Key_2 = 4;
    int Key_3 = 5;
    int Key_4 = 6;
    int Key_5 = 7;
    int Key_6 = 8;
    int Key_7 = 9;
    int Key_8 = 10;
    int Key_9 = 11;
    int Key_Alt = 12;
    int Key_AltGr = 13;
    int Key_Backspace = 57;
    int Key_CapsLock = 14;
    int Key_Clear = 15;
    int Key_Comma = 16;
    int Key_Control_Left = 17;
    int Key_Control_Right = 18;
    int Key_Delete = 19;
    int Key_Down = 20;
    int Key_End = 21;
    int Key_Enter = 56;
    int Key_Equal = 22;
    int Key_Escape = 1;
    /**
     * The function keys are numbered in text order, not by number: F1 23, F10 to F16 24 to 30,
     * then F2 to F9 31 to 38. Key_F1 + 1 is 24, which is Key_F10, not Key_F2, so map them by name.
     */
    int Key_F1 = 23;
    int Key_F10 = 24;
    int Key_F11 = 25;
    int Key_F12 = 26;
    int Key_F13 = 27;
    int Key_F14 = 28;
    int Key_F15 = 29;
    int Key_F16 = 30;
    int Key_F2 = 31;
    int Key_F3 = 32;
    int Key_F4 = 33;
    int Key_F5 = 34;
    int Key_F6 = 35;
    int Key_F7 = 36;
    int Key_F8 = 37;
    int Key_F9 = 38;
    int Key_Home = 39;
    int Key_Insert = 40;
    int Key_Left = 41;
    int Key_Menu = 42;
    int Key_Meta_Left = 43;
    int Key_Meta_Right = 44;
    int Key_NumLock = 45;
    int Key_PageDown = 46;
    int Key_PageUp = 47;
    int Key_Pause = 48;
    int Key_Period = 49;
    int Key_Print = 50;
    int Key_Right = 51;
    int Key_ScrollLock = 52;
    int Key_Shift_Left = 53;
    int Key_Shift_Right = 54;
    int Key_Tab = 58;
    int Key_Unknown = 0;
    int Key_Up = 55;
    int Key_Win_Left = 59;
    int Key_Win_Right = 60;
    /**
     * The SHOWUMFLAGS values are distinct single bits from 2 (HIDEONCLOSE) to 8192 (SCHEDULED).
     * They combine with |; for example, ALERT | BEEP | NOCLOSE is 32 + 256 + 512 = 800.
     */
    int SHOWUMFLAGS_ALERT = 32;
    int SHOWUMFLAGS_ALWAYSONTOP = 8;
    int SHOWUMFLAGS_BEEP = 256;
    int SHOWUMFLAGS_CRITICAL = 16;
    int SHOWUMFLAGS_HIDEONCLOSE = 2;
    int SHOWUMFLAGS_IMMEDIATE = 4096;
    int SHOWUMFLAGS_MESSAGE = 64;
    int SHOWUMFLAGS_MUSTVIEW = 128;
    int SHOWUMFLAGS_NEWS = 2048;
    int SHOWUMFLAGS_NOCLOSE = 512;
    int SHOWUMFLAGS_SCHEDULED = 8192;
    int SHOWUMFLAGS_TECHNICAL = 1024;
    int SHOWUMFLAGS_TIMEOUT = 4;
    /**
     * The rotation values are quarter turns: k90Degs 1, k180Degs 2 and k270Degs 3. Multiplying by
     * 90 gives the angle in the name, for example k270Degs * 90 = 270.
     */
    int k270Degs = 3;
    int k90Degs = 1;
    int kActivityApplicationCmd = 76;
    int kActivityCmd = 74;
    int kActivityFragmentCmd = 73;
    int kActivitySessionCmd = 32;
    int kActivityUrlCmd = 75;
    int kAnnounceCmd = 49;
    int kApplicationControlApprovedOnlyCmd = 129;
    int kApplicationControlBlockRestrictedCmd = 130;
    int kApplicationControlItems = 24;
    int kApplicationControlKillAllCmd = 131;
    int kApplicationControlMinimizeAllCmd = 132;
    int kApplicationControlUnrestrictedCmd = 128;
    /**
     * kApplicationEnteredForeground is 0 and kApplicationEnteredBackground is 1, the same split
     * that kNetworkConnected (0) and kNetworkDisconnected (1) use.
     */
    int kApplicationEnteredBackground = 1;
    int kApplicationEnteredForeground = 0;
    int kApplicationMonitoringAppActivated = 82;
    int kApplicationMonitoringAppClosed = 81;
    int kApplicationMonitoringAppOpened = 79;
    int kApplicationMonitoringAppUpdated = 80;
    int kApplicationMonitoringApps = 22;
    int kApprovedWebListCmd = 133;
    int kArmArch = 3;
    int kAudioSampleFragmentCmd = 172;
    int kAudioStatCmd = 174;
    int kAudioStatSessionCmd = 50;
    int kBatteryInfoCmd = 43;
    /**
     * kBroadcastMessage shares 0 with kMessageInbox, while kMessageLocked is 256. A message value
     * of 0 matches both names.
     */
    int kBroadcastMessage = 0;
    int kBrowsedComputers = 3;
    int kCachedFolders = 30;
    int kChatBusyCmd = 16;
    int kChatCloseCmd = 19;
    int kChatInviteCmd = 14;
    int kChatLeaveCmd = 18;
    int kChatPeersCmd = 21;
    int kChatRequestCmd = 13;
    int kChatRequestPeersCmd = 20;
    int kChecksumsForFileBlocksCmd = 107;
    int kChecksumsForFileBlocksSessionCmd = 16;
    int kChromeOS = 11;
    int kClearHelpRequest = 8;
    int kClearWhiteboardCmd = 163;
    int kClearWhiteboardSessionCmd = 42;
    int kCloseFileCmd = 96;
    int kCloseFileSessionCmd = 20;
    int kCloseWhiteboardCmd = 167;
    int kControl = 3;
    int kControls = 9;
    int kCopyFileCmd = 109;
    int kCreateJournalEntryCmd = 154;
    int kCtrlAltDel = 1;
    int kCurrentDirectoryCmd = 89;
    int kCurrentDirectorySessionCmd = 12;
    int kDebian = 23;
    int kDecryptGatewayPassword = 6;
    int kDecryptGatewayUsername = 5;
    int kDeleteFileCmd = 92;
    int kDeleteFileSessionCmd = 22;
    int kDrivesCmd = 87;
    int kDrivesSessionCmd = 10;
    int kEnclosureAllInOne = 13;
    int kEnclosureDesktop = 3;
    int kEnclosureLaptop = 8;
    int kEnclosureMobile = 1001;
    int kEnclosureRackMounted = 23;
    int kEnclosureTablet = 11;
    int kEnclosureTower = 6;
    int kEnclosureVirtual = 256;
    int kEncryptGatewayPassword = 3;
    int kEncryptGatewayUsername = 2;
    int kEncryptedCmd = 37;
    int kEnumClassNotebooksCmd = 146;
    int kEnumDriveCmd = 135;
    int kEnumDrivesCmd = 134;
    int kEnumFolderCmd = 136;
    int kEnumNotebooksCmd = 147;
    int kEnumPagesCmd = 149;
    int kEnumSchoolClassCmd = 139;
    int kEnumSchoolClassesCmd = 138;
    int kEnumSchoolsCmd = 137;
    int kEnumSectionsCmd = 148;
    int kFedora = 22;
    int kFileChecksumSessionCmd = 27;
    int kFileListSessionCmd = 13;
    int kFilePermissionCmd = 102;
    int kFileResultCmd = 97;
    int kFileResultSessionCmd = 14;
    int kFileSystemItems = 31;
    int kFileTransferAborted = 5;
    /**
     * The abort reasons start at 0 (kFileTransferAbortedByUser). They are separate from
     * kFileTransferAborted (5), which is a transfer state, not a reason.
     */
    int kFileTransferAbortedByUser = 0;
    int kFileTransferAbortedForUnknownReason = 1;
    int kFileTransferClosed = 6;
    int kFileTransferCompleted = 4;
    /**
     * The delegate and session counter selectors use the same numbers, 0 for the total, 1 active,
     * 2 completed and 3 aborted, so a selector value has to be read against the counter it is
     * passed with.
     */
    int kFileTransferCountDelegates = 0;
    int kFileTransferCountDelegatesAborted = 3;
    int kFileTransferCountDelegatesActive = 1;
    int kFileTransferCountDelegatesCompleted = 2;
    int kFileTransferCountSessions = 0;
    int kFileTransferCountSessionsAborted = 3;
    int kFileTransferCountSessionsActive = 1;
    int kFileTransferCountSessionsCompleted = 2;
    int kFileTransferInitialized = 1;
    int kFileTransferPending = 2;
    int kFileTransferRunning = 3;
    int kFileTransferStarted = 3;
    int kFileTransferStarting = 2;
    int kFileTransfers = 16;
    /**
     * kFindInitialized is 0, and kFindRunning and kFindStarted share 1, before kFindCompleted 2
     * and kFindAborted 3. The same pattern of two names on 1 appears in the messaging and PIN
     * query states.
     */
    int kFindAborted = 3;
    /**
     * The find targets fill 0 to 5: kFindClient 0, kFindAgent 1, kFindService 2, kFindDepartment
     * 3, kFindGateway 4 and kFindClientByUsername 5.
     */
    int kFindAgent = 1;
    int kFindClient = 0;
    int kFindClientByUsername = 5;
    int kFindCompleted = 2;
    int kFindDepartment = 3;
    int kFindGateway = 4;
    int kFindInitialized = 0;
    int kFindRunning = 1;
    int kFindService = 2;
    int kFindStarted = 1;
    int kFragmentCmd = 30;
    int kGateway = 2;
    int kGateways = 5;
    int kGeoLocation = 4;
    int kGetChecksumsForFileBlocksCmd = 106;
    int kGetChecksumsForFileBlocksSessionCmd = 15;
    int kGetClassNotebookStudentsCmd = 153;
    int kGetCurrentDirectoryCmd = 88;
    int kGetCurrentDirectorySessionCmd = 18;
    int kGetDrivesCmd = 86;
    /**
     * Several request and reply commands sit on neighbouring numbers, a Get form at n and its
     * reply at n + 1. Examples are kGetFileChecksumCmd 84 with kFileChecksumCmd 85, kGetDrivesCmd
     * 86 with kDrivesCmd 87, and kGetFileListCmd 90 with kFileListCmd 91.
     */
    int kGetFileChecksumCmd = 84;
    int kGetFileListCmd = 90;
    int kGetFilePermissionCmd = 101;
    int kGetFilePermissionNameCmd = 103;
    int kGetFilePermissionSessionCmd = 17;
    int kGetGeneratedIdCmd = 152;
    int kGetMessageCounters = 4;
    int kGetPageContentCmd = 151;
    int kGetPhotoCmd = 145;
    int kGetScheduledMessages = 2;
    int kGroupedComputers = 8;
    int kGroups = 6;
    int kHTCTL = 3;
    int kHelpRequest = 6;
    int kHelpRequestLevel = 7;
    /**
     * The help request levels rise from None 0 through Info 1 and Need 2 to Urgent 3, so a plain
     * numeric comparison such as level >= kHelpRequestLevelNeed picks out Need and Urgent.
     */
    int kHelpRequestLevelInfo = 1;
    int kHelpRequestLevelNeed = 2;
    int kHelpRequestLevelNone = 0;
    int kHelpRequestLevelUrgent = 3;
    int kHelpRequests = 15;
    int kHideSurveyResultCmd = 56;
    /**
     * The HTTP method ids are kHttpGet 0, kHttpPost 1 and kHttpPatch 2. The numeric order is not
     * alphabetical, so map them by name.
     */
    int kHttpGet = 0;
    int kHttpPatch = 2;
    int kHttpPost = 1;
    int kInitialiseWhiteboardCmd = 157;
    int kInitialiseWhiteboardSessionCmd = 36;
    int kInternetMonitoringWebsiteClosed = 78;
    int kInternetMonitoringWebsiteOpened = 77;
    int kInternetMonitoringWebsites = 21;
    int kInventoryAborted = 3;
    int kInventoryAttachedToNode = 1;
    int kInventoryCancel = 1;
    int kInventoryCmd = 72;
    int kInventoryFragmentCmd = 71;
    int kInventoryInitialized = 0;
    int kLastThread = 2;
    int kLaunchApplication = 5;
    int kLaunchApplicationCmd = 120;
    int kLaunchStoreApplicationCmd = 121;
    int kLaunchStoreApplicationSessionCmd = 31;
    int kLessonOutcome = 16;
    int kLicenceTypeManual = 2;
    int kLinuxOS = 6;
    int kLoadURL = 1;
    int kMacOS = 8;
    int kMainThread = 0;
    int kMakeDirCmd = 99;
    int kManualRoom = 0;
    /**
     * kMinimumSurveyAnswers (2) and kMaximumSurveyAnswers (6) give the bounds of an answer count.
     * Nothing here applies them, so any check has to be written where the count is built.
     */
    int kMaximumSurveyAnswers = 6;
    int kMessageInbox = 0;
    int kMessageLocked = 256;
    /**
     * The messaging query constants double up: kMessagingQueryInitialized and kMessagingQueryOk
     * are both 0, Running and Started both 1, and kMessagingQueryCompleted and
     * kMessagingQueryUnknownError both 3. A state and a result can compare equal.
     */
    int kMessagingQueryCompleted = 3;
    int kMessagingQueryFailed = 2;
    int kMessagingQueryInitialized = 0;
    int kMessagingQueryOk = 0;
    int kMessagingQueryRunning = 1;
    int kMessagingQueryStarted = 1;
    int kMessagingQueryUnknownError = 3;
    int kMinimumSurveyAnswers = 2;
    int kMonitorInfoCmd = 34;
    int kMouseInputCmd = 140;
    int kMuteSoundCmd = 169;
    int kMuteSoundSessionCmd = 47;
    int kNameRequestCmd = 47;
    int kNameResponseCmd = 48;
    int kNcProtocol = 1;
    int kNetworkConnected = 0;
    int kNetworkDisconnected = 1;
    int kNewScrapeCmd = 31;
    int kNoIcon = 0;
    int kNoSurveyResult = -1;
    int kNsmSession = 1;
    int kOS2 = 4;
    int kOS2OS = 3;
    int kOSNavigationInputCmd = 143;
    int kOffice365SchoolsItems = 29;
    int kOffice365SchoolsProtocol = 5;
    int kOneDriveOffice365Items = 27;
    int kOneDrivePersonalItems = 26;
    int kOneDriveProtocol = 4;
    int kOneNoteOffice365Items = 28;
    int kOneNoteProtocol = 6;
    int kOpenFileCmd = 95;
    int kOpenFileSessionCmd = 19;
    int kOpenWhiteboardCmd = 156;
    int kOpenWhiteboardSessionCmd = 35;
    int kOperatorValidationFailed = 2;
    int kOrderChanged = 4;
    int kPaletteCmd = 38;
    int kPaletteDataCmd = 39;
    /**
     * The PIN values mirror one another: kPinUnresolved, kPinUncleared and kPinRequest are 0,
     * kPinResolved and kPinResolve are 1, and kPinCleared is 2 like kPinClear. kPinUpdateSucceeded
     * (3) equals kPinUpdate.
     */
    int kPinCleared = 2;
    int kPinQueryAborted = 4;
    int kPinQueryCompleted = 3;
    int kPinQueryFailed = 2;
    int kPinQueryInitialized = 0;
    int kPinQueryRunning = 1;
    int kPinQueryStarted = 1;
    int kPinRequest = 0;
    int kPinResolve = 1;
    int kPinResolved = 1;
    int kPinUncleared = 0;
    int kPinUnresolved = 0;
    int kPinUpdateSucceeded = 3;
    int kPlayVideo = 4;
    int kPluginCmd = 122;
    int kPluginPollCmd = 123;
    int kPluginSessionCmd = 33;
    int kProductShortName = 4;
    int kQandAAborted = 3;
    int kQandAAnswerDialogShownAtStudent = 7;
    int kQandAAnswerTimeCmd = 113;
    int kQandAAnswered = 1;
    int kQandAAnsweredCorrectly = 0;
    int kQandAAnsweredIncorrectly = 1;
    int kQandAAssessmentCorrect = 0;
    int kQandAAssessmentIncorrect = 1;
    int kQandAAssignTeamsFromExistingTeams = 3;
    int kQandAAssignTeamsFromGroups = 2;
    int kQandAAssignTeamsFromList = 1;
    int kQandAAssignTeamsRandomly = 0;
    int kQandAAttached = 1;
    int kQandACmdMaskNone = 0;
    int kQandACorrect = 4;
    int kQandADetached = 2;
    int kQandAEnableEditCmdMask = 8;
    int kQandAEnableResponsesCmdMask = 4;
    /**
     * kQandAEnterAnswer (0), kQandAFirstToAnswer (1) and kQandAPotLuck (2) number the modes
     * differently from the kQandAQuestionType names, where EnterAnswer is 1 and FirstToAnswer is
     * 0. The two series cannot be converted by copying the value.
     */
    int kQandAEnterAnswer = 0;
    int kQandAExcludedCmdMask = 524288;
    int kQandAFirstToAnswer = 1;
    int kQandAHighlightedInRandomSelect = 2;
    int kQandAIndividualQuestion = 1;
    int kQandAInfiniteBounces = 0;
    int kQandAInitialized = 0;
    int kQandAInvalidPeerReview = 2;
    int kQandANone = 0;
    int kQandANotAnswered = 2;
    int kQandAOtherStudentCorrect = 0;
    int kQandAOtherStudentIncorrect = 1;
    int kQandAPeerAssessCmd = 115;
    int kQandAPlaySoundCmdMask = 262144;
    int kQandAPotLuck = 2;
    int kQandAQuestionTypeEnterAnswer = 1;
    int kQandAQuestionTypeFirstToAnswer = 0;
    int kQandAQuestionTypePotLuck = 2;
    int kQandAQuestionTypeTeamEnterAnswer = 4;
    int kQandAQuestionTypeTeamFirstToAnswer = 3;
    int kQandAQuizHintCmdMask = 131072;
    int kQandAQuizModeCmdMask = 32768;
    int kQandAQuizQuestionCmdMask = 65536;
    int kQandAResponsesCmdMask = 512;
    int kQandAResults = 13;
    int kQandARoundCmdMask = 64;
    int kQandASelected = 3;
    int kQandASetStudentTabCmdMask = 4096;
    /**
     * kQandAShowAllResponses is -1, below every real count, so a count field can use it as a
     * marker without clashing with zero or any positive limit.
     */
    int kQandAShowAllResponses = -1;
    int kQandAShowDialogCmdMask = 1;
    int kQandAStatusMessageCmdMask = 8192;
    /**
     * The change flags are single bits, SelectedStateChanged 1, AnswerTimeChanged 2,
     * PositionInListChanged 4 and AnswerStateChanged 8, so one int can report several changes at
     * once, for example 1 | 8 = 9.
     */
    int kQandAStudentAnswerStateChanged = 8;
    int kQandAStudentAnswerTimeChanged = 2;
    int kQandAStudentAnswered = 0;
    int kQandAStudentAssessedPeer = 2;
    /**
     * The student state values kQandAStudentSelected 1, kQandAStudentExcluded 2 and
     * kQandAStudentHasRandomIndicator 4 are bits, with kQandAStudentStatesNone 0 meaning none set.
     * A student who is both selected and excluded has state 3.
     */
    int kQandAStudentExcluded = 2;
    int kQandAStudentHasRandomIndicator = 4;
    int kQandAStudentPositionInListChanged = 4;
    int kQandAStudentSelected = 1;
    int kQandAStudentSelectedStateChanged = 1;
    int kQandAStudentSelectedStateNone = 0;
    int kQandAStudentStatesNone = 0;
    int kQandAStudentTimedOut = 1;
    int kQandAStudents = 10;
    int kQandATeamDetailsCmdMask = 128;
    int kQandATeamMembers = 12;
    int kQandATeamPointCmdMask = 256;
    int kQandATeamQuestion = 0;
    int kQandATeams = 11;
    int kQandAThinkingTimeCmdMask = 32;
    int kQandATimeLessThan5secsAlert = 6;
    int kQandATimeLimitCmdMask = 16;
    int kQandATimedOut = 3;
    int kQandATimedoutCmd = 114;
    int kQandAWrong = 5;
    int kQuickLaunchApp = 0;
    int kQuickLaunchItems = 20;
    int kQuickLaunchStoreApp = 2;
    int kQuickLaunchURL = 1;
    /**
     * kRandomStudentNoError equals kRandomStudentFinalIteration (0), and
     * kRandomStudentAlreadyInProgress equals kRandomStudentNormalIteration (1), so a result code
     * and an iteration marker compare equal.
     */
    int kRandomStudentAlreadyInProgress = 1;
    int kRandomStudentFinalIteration = 0;
    int kRandomStudentNoError = 0;
    int kRandomStudentNormalIteration = 1;
    /**
     * The protocol ids are numbered 0 to 6. The session kinds kNsmSession 1, kVncSession 2 and
     * kRdpSession 3 take the same numbers as kNcProtocol, kVncProtocol and kRdpProtocol.
     */
    int kRdpProtocol = 3;
    int kRdpSession = 3;
    int kReadFileCmd = 98;
    int kReadFileSessionCmd = 11;
    int kRecentComputers = 4;
    int kReconnectChangeCmd = 70;
    int kRedhat = 21;
    int kRemoveWhiteboardLeaderCmd = 162;
    int kRemoveWhiteboardLeaderSessionCmd = 41;
    int kRenameFileCmd = 93;
    int kRenameFileSessionCmd = 23;
    int kRendererThread = 2;
    int kRequestBatteryCmd = 45;
    int kRequestWlanCmd = 46;
    int kRoomList = 2;
    int kScreenSharingNative = 2;
    int kScreenSharingNone = 0;
    int kScreenSharingUtils = 1;
    int kSeekFileCmd = 108;
    int kSelectGroupRequestSessionCmd = 0;
    int kSelectGroupResponseCmd = 118;
    int kSelectGroupResponseSessionCmd = 26;
    int kSendKeyCmd = 24;
    int kSendMouseClickAtCmd = 27;
    int kSendMouseClickCmd = 26;
    int kSendMouseMoveCmd = 28;
    int kSendMouseWheelCmd = 29;
    int kSessionAccepted = 14;
    int kSessionAccepting = 13;
    int kSessionAuthenticationFailed = 6;
    int kSessionAwaitingUserAcknowledgement = 12;
    int kSessionConnected = 3;
    int kSessionOk = 0;
    int kSessionReconnecting = 15;
    int kSessionRejected = 10;
    int kSessionRejecting = 9;
    int kSessionSelecting = 16;
    int kSessionSoundNone = 0;
    int kSessionSoundQuestionMarkDisplayed = 1;
    int kSessionSoundStudentSelected = 2;
    int kSessionWrongProtocolVer = 1;
    int kSetAttrCmd = 100;
    int kSetDeviceControlPolicyCmd = 168;
    int kSetFilePermissionCmd = 104;
    int kSetFilePermissionNameCmd = 105;
    int kSetModeCmd = 22;
    int kSetVolumeCmd = 67;
    int kSetVolumeSessionCmd = 29;
    int kSetWhiteboardLeaderCmd = 161;
    int kSetWhiteboardLeaderSessionCmd = 40;
    int kSettingsAcceptedCmd = 65;
    int kSettingsCmd = 63;
    int kSettingsRejectedCmd = 66;
    int kSettingsRejectedWrongApp = 0;
    int kSettingsRejectedWrongPassword = 1;
    int kShowRandomSelectionCmd = 119;
    int kShowRandomSelectionSessionCmd = 1;
    int kShowSurveyResultCmd = 55;
    int kSolaris = 18;
    int kStartApp = 2;
    int kStartAudioCaptureCmd = 170;
    int kStartAudioCaptureSessionCmd = 48;
    int kStopAudioCaptureCmd = 171;
    int kStopAudioCaptureSessionCmd = 49;
    int kStoredComputers = 2;
    int kStreamCmd = 36;
    int kStreamFragmentCmd = 35;
    /**
     * The kString values index 0 to 10 without a gap, from kStringYouScoredAPoint (0) to
     * kStringMyRecordings (10), so an 11-element table holds one text per index.
     */
    int kStringCorrectButExcluded = 1;
    int kStringIncorrectAndExcluded = 4;
    int kStringLostPointAndExcluded = 5;
    int kStringMyRecordings = 10;
    int kStringPeerAssessRewardCorrect = 6;
    int kStringPeerAssessRewardIncorrect = 7;
    int kStringPointAndExcluded = 2;
    int kStringTeamS = 9;
    int kStringYouHaveBeenSelected = 8;
    int kStringYouLostAPoint = 3;
    int kStringYouScoredAPoint = 0;
    int kStudent = 1;
    int kStudentRegisterCancelSessionCmd = 4;
    int kStudentRegisterCancelledCmd = 59;
    int kStudentRegisterCmd = 58;
    int kStudentRegisterCustomField1 = 16;
    int kStudentRegisterCustomField2 = 32;
    int kStudentRegisterLesson = 128;
    int kStudentRegisterRequestSessionCmd = 3;
    int kStudentRegisterResponseCmd = 60;
    int kStudentRegisterRoom = 256;
    int kStudentRegisterStudentID = 8;
    int kStudentRegisterTeacher = 64;
    int kStudentRegisterUsername = 512;
    int kStudentRewardCmd = 83;
    int kStudentRewardSessionCmd = 2;
    int kStudentSurveyCancelSessionCmd = 6;
    int kStudentSurveyHideResultsSessionCmd = 8;
    int kStudentSurveyShowResultsSessionCmd = 7;
    int kStudentUICmd = 62;
    int kStudentUISessionCmd = 28;
    /**
     * The survey states go kSurveyNotSent 0, kSurveyInProgress 1, kSurveyComplete 2,
     * kSurveyCancelled 3. The response states, 0 to 3 from NotParticipating to Failed, reuse the
     * same numbers.
     */
    int kSurveyAnswers = 18;
    int kSurveyCancelled = 3;
    int kSurveyCancelledCmd = 52;
    int kSurveyComplete = 2;
    int kSurveyNotSent = 0;
    int kSurveyQuestions = 17;
    int kSurveyResponseCmd = 53;
    int kSurveyResponseFailed = 3;
    int kSurveyResponseNotParticipating = 0;
    int kSurveyResponsePending = 1;
    int kSurveyResponseReceived = 2;
    int kSurveyResultCmd = 54;
    int kSurveyResultUpdatedCmd = 57;
    int kSuse = 20;
    int kSystemPowerOn = 9;
    int kThumbnailAborted = 5;
    int kThumbnailAttached = 2;
    int kThumbnailAttaching = 1;
    int kThumbnailCmd = 68;
    int kThumbnailDetached = 4;
    /**
     * The thumbnail pixel formats are kThumbnailPixelFormatRGB555 (0) and
     * kThumbnailPixelFormatRGB565 (1), so a default-initialised int field reads as RGB555.
     */
    int kThumbnailPixelFormatRGB555 = 0;
    int kThumbnailPixelFormatRGB565 = 1;
    int kThumbnailRequestCmd = 69;
    int kToggleKeyStatesCmd = 42;
    int kTouchInputCmd = 142;
    int kUDPFileBeginCmd = 110;
    int kUDPFileBeginSessionCmd = 24;
    int kUDPFileDataCmd = 112;
    int kUDPFileEndCmd = 111;
    int kUDPFileEndSessionCmd = 25;
    int kUbuntu = 19;
    int kUndefinedArch = 0;
    int kUndefinedCmd = 0;
    int kUndefinedProtocol = 0;
    int kUndefinedTransport = 0;
    int kUndefinedVariant = 0;
    int kUnixOS = 7;
    int kUserChangedCmd = 61;
    int kUserDefinedAnswers = 0;
    int kUserName = 0;
    int kUserRejected = 2;
    /**
     * kVideoHintCmd is 32, the same number as kActivitySessionCmd in the session series. Its hint
     * values are FrameEnd 0, FrameBegin 1 and FadeLogout 2.
     */
    int kVideoHintCmd = 32;
    int kVideoHintFadeLogout = 2;
    int kVideoHintFrameBegin = 1;
    int kVideoHintFrameEnd = 0;
    /**
     * The view states fill 0 to 5: Initialized, Attaching, Attached, Detaching, Detached, Aborted.
     * The separate kViewShow constant also equals 1, the same as kViewAttaching.
     */
    int kViewAborted = 5;
    int kViewAttached = 2;
    int kViewAttaching = 1;
    int kViewControl = 2;
    int kViewDetaching = 3;
    int kViewFixedSize = 2;
    int kViewInitialized = 0;
    /**
     * kViewRemote and kViewShare are both 0, kViewWatch is 1 and kViewControl is 2, so a view mode
     * of 0 matches two names.
     */
    int kViewRemote = 0;
    int kViewScaledToFit = 1;
    int kViewShare = 0;
    int kViewWatch = 1;
    int kVncProtocol = 2;
    int kVncSession = 2;
    /**
     * The web control commands fill 124 to 127, the application control commands follow from 128
     * to 132, and kApprovedWebListCmd is 133.
     */
    int kWebControlApprovedOnlyCmd = 126;
    int kWebControlBlockRestrictedCmd = 127;
    int kWebControlItems = 23;
    int kWebControlRestrictAllCmd = 124;
    int kWebControlUnrestrictedCmd = 125;
    int kWhiteboardColourCmd = 166;
    int kWhiteboardColourSessionCmd = 45;
    int kWhiteboardFontCmd = 159;
    int kWhiteboardFontSessionCmd = 38;
    int kWhiteboardImageCmd = 160;
    int kWhiteboardImageSessionCmd = 39;
    int kWhiteboardMouseEventCmd = 158;
    int kWhiteboardPenWidthCmd = 164;
    int kWhiteboardPenWidthSessionCmd = 43;
    int kWhiteboardToolSessionCmd = 44;
    int kWinDataCmd = 23;
    /**
     * The Windows variant numbers do not follow release order, and they sit among other systems.
     * kWindows81 (15) lies between kWindows2012 (14) and kWindows2012R2 (16), and kOS2 (4) and
     * kWindowsCE (5) come before kWindowsNT (6). A test such as variant >= kWindowsVista also
     * matches kWindows2008, kWindows2012, kSolaris (18) and the Linux variants from 19 up.
     */
    int kWindows10 = 17;
    int kWindows2000 = 7;
    int kWindows2003 = 9;
    int kWindows2008 = 11;
    int kWindows2012 = 14;
    int kWindows2012R2 = 16;
    int kWindows7 = 12;
    int kWindows8 = 13;
    int kWindows95OS = 2;
    int kWindowsCE = 5;
    int kWindowsCEOS = 5;
    int kWindowsNT = 6;
    int kWindowsRTOS = 12;
    int kWindowsStoreApplications = 25;
    int kWindowsVista = 10;
    int kWindowsXP = 8;
    int kWlanInfoCmd = 44;
    int kWlanStatus = 2;
    int kWriteFileCmd = 94;
    int kWriteFileSessionCmd = 21;
    /**
     * The architectures are kUndefinedArch 0, kX86Arch 1, kX64Arch 2 and kArmArch 3.
     */
    int kX64Arch = 2;
    int kX86Arch = 1;
    /**
     * The tag numbers range from 0 (tagObjectID) to 511 (tagTimeInterval). Related names are often
     * not next to each other, so a tag has to be found by name, not by offset from a similar one.
     */
    int tagAbortReason = 441;
    int tagAcceptedLicenceTypes = 438;
    int tagAccessToken = 434;
    int tagAcknowledgeCount = 188;
    int tagAcknowledgeTime = 186;
    int tagAction = 42;
    int tagAddress = 15;
    int tagAesActive = 111;
    int tagAlignment = 457;
    int tagAllowHuge = 372;
    int tagAnnouncerAppType = 203;
    int tagAnswer = 302;
    int tagAnswerButtonEnabled = 300;
    int tagAnswerEditEnabled = 301;
    int tagAnswerIsCaseSensitive = 355;
    int tagAnswerMode = 309;
    int tagAnswerResult = 320;
    int tagAnswerTime = 319;
    int tagAnswerTimeLimit = 318;
    int tagAnswerTimeLimitEnabled = 317;
    int tagAppType = 55;
    int tagApplicationControlAction = 418;
    int tagApplicationControlItems = 419;
    int tagApplicationControlMode = 416;
    int tagAscendingOrderName = 374;
    int tagAscendingOrderSize = 373;
    int tagAscendingOrderTime = 375;
    int tagAttributes = 253;
    int tagAuthenticatorType = 429;
    int tagAutoBounceEnabled = 338;
    int tagAutoHide = 388;
    int tagAwaitUserAcknowledgement = 93;
    int tagAzureClientIdentifier = 442;
    /**
     * tagBatteryLevel (277) and tagHasACPower (278) sit directly before tagWlanName, tagWlanLevel,
     * tagWlanType and tagWlanAddress (279 to 282), so this stretch of tags runs from 277 to 282
     * without a gap.
     */
    int tagBatteryLevel = 277;
    int tagBitsPerSample = 489;
    int tagBlankScreen = 208;
    int tagBlob = 23;
    int tagBlockSize = 263;
    int tagBlocksLeft = 264;
    int tagBounceAvailable = 323;
    int tagBouncePosition = 322;
    int tagBroadcastFlags = 182;
    int tagBuildSpec = 81;
    int tagBytesTransfered = 270;
    int tagCDDVDAccessMode = 475;
    int tagCDDVDAllowExecutables = 476;
    int tagCanDoApplicationControl = 417;
    /**
     * The tagCanDo names are scattered between 97 (tagCanDoSListFiles) and 501 (tagCanDoShow),
     * with unrelated tags between them. Code that checks every capability has to list the tags by
     * name.
     */
    int tagCanDoAudio = 105;
    int tagCanDoCDControl = 480;
    int tagCanDoChatEx = 109;
    int tagCanDoChecksum = 107;
    int tagCanDoClipData = 108;
    int tagCanDoCompression = 101;
    int tagCanDoDesEncrypt = 106;
    int tagCanDoDeviceControl = 474;
    int tagCanDoDropbox = 151;
    int tagCanDoEcho = 100;
    int tagCanDoExtDeltaFileTransfer = 112;
    int tagCanDoFileTransfer = 150;
    int tagCanDoFrames = 141;
    int tagCanDoFunctionKeys = 149;
    int tagCanDoInventory = 114;
    int tagCanDoLListFiles = 98;
    int tagCanDoLockMouseAndKeyboard = 148;
    int tagCanDoLogOn = 472;
    int tagCanDoLogOut = 473;
    int tagCanDoLogin = 104;
    int tagCanDoMouseWheel = 119;
    int tagCanDoMuteSound = 482;
    int tagCanDoOneNoteJournal = 461;
    int tagCanDoPin = 132;
    int tagCanDoPowerOff = 470;
    int tagCanDoPowerOn = 469;
    int tagCanDoQandA = 292;
    int tagCanDoReboot = 471;
    int tagCanDoRewards = 487;
    int tagCanDoSListFiles = 97;
    int tagCanDoSecKey2 = 118;
    int tagCanDoShow = 501;
    int tagCanDoSmartcardAuth = 128;
    int tagCanDoStudentUI = 486;
    int tagCanDoSysInfo = 103;
    int tagCanDoUSBControl = 481;
    int tagCanDoUnicodeKey = 286;
    int tagCanDoViewControl = 144;
    int tagCanDoViewShare = 143;
    int tagCanDoViewWatch = 142;
    int tagCanDoWebControl = 412;
    int tagCanDoWhiteboard = 466;
    int tagCanDoWirelessState = 152;
    int tagCanRequestPrnDriver = 102;
    int tagCaption = 44;
    int tagCategory = 5;
    int tagChannel = 67;
    int tagChannelIsUtf8 = 447;
    int tagChannelPresent = 66;
    int tagChannelSpec = 68;
    int tagCharEncoding = 274;
    int tagCharacter = 161;
    int tagChatID = 155;
    int tagChatMember = 154;
    int tagChatTopic = 153;
    int tagChecksum = 243;
    int tagCipherAlgorithm = 503;
    int tagCksPerBlock = 267;
    int tagClassID = 1;
    int tagClassname = 223;
    int tagClearTeamPoints = 353;
    int tagClientID = 377;
    int tagCloudId = 430;
    int tagCloudStorageItem = 440;
    int tagCloudStorageType = 424;
    int tagCode = 7;
    int tagCodePage = 137;
    int tagColor = 303;
    int tagColorBits = 134;
    int tagColorDepth = 178;
    int tagColumns = 456;
    int tagCommand = 369;
    int tagCommandLine = 395;
    int tagComputerName = 200;
    int tagConnectTime = 77;
    int tagContinuing = 257;
    int tagCopyright = 422;
    int tagCoreVersion = 9;
    int tagCount = 60;
    int tagCurDirName = 368;
    int tagCustomField1 = 225;
    int tagCustomField2 = 226;
    int tagData = 256;
    int tagDataObjects = 431;
    int tagDate = 254;
    int tagDateTime = 184;
    int tagDepartment = 53;
    int tagDescription = 57;
    int tagDesiredImageFormat = 410;
    int tagDeviceID = 403;
    int tagDisableViewControl = 147;
    int tagDisableViewShare = 146;
    int tagDisableViewWatch = 145;
    int tagDisplayName = 25;
    int tagDomain = 467;
    int tagDrive = 366;
    int tagDriveStatsinMB = 113;
    int tagEmail = 390;
    int tagEnclosureType = 446;
    int tagEncoding = 54;
    int tagEncryptLevel = 135;
    int tagEntityId = 397;
    int tagError = 242;
    int tagEventInjectionVersionCode = 510;
    int tagExcludeFromRecent = 276;
    int tagExcludeIfCorrect = 343;
    int tagExcludeIfIncorrect = 345;
    int tagExpiryDate = 393;
    int tagExtra = 64;
    int tagFileList = 261;
    int tagFilePermission = 262;
    int tagFileSize = 269;
    int tagFileSystemItem = 439;
    int tagFixPrintCapture = 99;
    int tagFlags = 47;
    int tagFlagsMask = 50;
    int tagFontSize = 459;
    int tagForename = 221;
    int tagFormat = 56;
    int tagFreeSpace = 268;
    int tagFromDateTime = 180;
    int tagFunCaps = 289;
    int tagGateway = 30;
    int tagGeneratedId = 460;
    int tagGroup = 6;
    int tagGroupID = 378;
    int tagGroupMode = 363;
    int tagGroupName = 364;
    int tagGroups = 365;
    int tagHTML = 458;
    int tagHandle = 244;
    int tagHandle2 = 245;
    int tagHasACPower = 278;
    int tagHaveExistingTeams = 354;
    int tagHeight = 35;
    int tagHelpRequest = 383;
    int tagHelpRequestLevel = 387;
    int tagHelpRequestMessage = 385;
    int tagHelpRequestTime = 386;
    int tagHelpRequestUsername = 384;
    int tagHostname = 14;
    int tagHwnd = 402;
    int tagIcon = 72;
    int tagImage = 275;
    int tagImageBase64 = 420;
    int tagImageFormat = 408;
    int tagImageMask = 407;
    int tagImagePixelFormat = 409;
    int tagInactivityTimeout = 96;
    int tagIncludeAbsentClients = 483;
    int tagInput = 167;
    int tagInterval = 76;
    int tagInventory = 284;
    int tagInventoryBin = 283;
    int tagIsConnectable = 484;
    int tagIsExcluded = 307;
    int tagIsListening = 490;
    int tagIsPeerReviewee = 331;
    int tagIsRecording = 491;
    int tagIsSelected = 306;
    int tagIsTouchAvailable = 498;
    int tagIsWebSocket = 485;
    int tagIterationCount = 508;
    int tagJournalItemType = 452;
    int tagJournalStarted = 462;
    int tagJournalType = 453;
    int tagKey = 11;
    int tagKeyLength = 509;
    int tagKeyPressed = 162;
    int tagKeystroke = 160;
    int tagKeywords = 415;
    int tagLatLong = 445;
    int tagLegacyPassword = 94;
    int tagLength = 10;
    /**
     * The lesson tags run from 236 to 240 in the same order as the kLesson bits, so for a kLesson
     * bit of value 2^n the tag is 236 + n. For example, kLessonTeacher is 4 = 2^2, giving 238 =
     * tagLessonTeacher.
     */
    int tagLessonObjectives = 239;
    int tagLessonOutcome = 240;
    int tagLessonRoom = 237;
    int tagLessonTeacher = 238;
    int tagLessonTitle = 236;
    int tagLicenceAuthorisation = 435;
    int tagLicenceDaysRemaining = 437;
    int tagLicenceValid = 436;
    int tagLicenceVersion = 394;
    int tagLicensedCount = 392;
    int tagLicensee = 391;
    int tagLocalAddress = 78;
    int tagLocalStudentID = 305;
    int tagLockKeyboard = 209;
    int tagLockMouse = 210;
    int tagLockStudentSoundVolume = 493;
    int tagMacAddress = 26;
    int tagMacAddressFromGateway = 27;
    int tagMacAddressSubstitute = 28;
    int tagManufacturer = 398;
    int tagMatchName = 83;
    int tagMaxBlocks = 265;
    int tagMaxFiles = 370;
    int tagMaxPacketSize = 90;
    int tagMaxPocketSize = 266;
    int tagMaxTransportPacket = 89;
    int tagMaximum = 49;
    int tagMaximumBounceCount = 339;
    int tagMaximumSlaveCount = 400;
    int tagMaximumStudentSoundVolume = 492;
    int tagMessage = 71;
    int tagMessageFallback = 70;
    int tagMessageID = 51;
    int tagMicrophoneActive = 496;
    int tagMinimum = 48;
    int tagMode = 36;
    int tagModel = 399;
    int tagMonitorCount = 201;
    int tagMonitorInfo = 179;
    int tagMonitorMicrophoneActivity = 497;
    int tagMonitorSelection = 202;
    int tagMonitorSpeakerActivity = 495;
    int tagMouseButton = 163;
    int tagMouseDeltaWheel = 166;
    /**
     * The input tags fill 160 to 167: tagKeystroke, tagCharacter, tagKeyPressed, tagMouseButton,
     * tagMousePosX, tagMousePosY, tagMouseDeltaWheel, then tagInput.
     */
    int tagMousePosX = 164;
    int tagMousePosY = 165;
    int tagMuteSound = 479;
    int tagName = 13;
    int tagNewPath = 250;
    int tagNextRoundAvailable = 314;
    int tagNoLocalControl = 159;
    int tagNoRemoteControl = 158;
    int tagNode = 3;
    int tagNsm1100OrLater = 131;
    int tagNsm700OrLater = 110;
    int tagNsm850OrLater = 116;
    int tagNsm900OrLater = 120;
    int tagNsm910OrLater = 123;
    int tagNsmCanDoRemoteCmd = 121;
    int tagNss1050OrLater = 129;
    int tagNss700OrLater = 115;
    int tagNss750OrLater = 117;
    int tagNss800OrLater = 122;
    int tagNss802OrLater = 124;
    int tagNss850OrLater = 125;
    int tagNss900OrLater = 126;
    int tagNss950OrLater = 127;
    int tagObjectID = 0;
    int tagOemName = 31;
    int tagOffice365SchoolsAccessToken = 427;
    int tagOffset = 247;
    int tagOffsetHigh = 248;
    int tagOneDriveAccessToken = 426;
    int tagOneNoteAccessToken = 428;
    int tagOneNoteClientUrl = 449;
    int tagOneNoteWebUrl = 450;
    int tagOnlySelectOnce = 341;
    int tagOnlyShowPlacedStudents = 347;
    int tagOpenMode = 258;
    int tagOperatorName = 183;
    int tagOrganisation = 389;
    int tagPackageId = 80;
    int tagPackageName = 79;
    int tagPage = 454;
    int tagPalSize = 136;
    int tagPalette = 177;
    int tagParentToken = 451;
    int tagPassword = 20;
    int tagPath = 249;
    int tagPeerChannel = 382;
    int tagPeerIsCorrectCount = 328;
    int tagPeerIsIncorrectCount = 329;
    int tagPeerName = 380;
    int tagPeerReview = 326;
    int tagPeerReviewOn = 324;
    int tagPeerReviewResult = 327;
    int tagPeerReviewed = 325;
    int tagPeerRevieweeToken = 330;
    int tagPeerUsername = 381;
    int tagPendingCount = 219;
    int tagPin = 285;
    int tagPlatform = 85;
    int tagPlatformArch = 88;
    int tagPlatformOS = 86;
    int tagPlatformVariant = 87;
    int tagPlaySound = 73;
    int tagPort = 16;
    int tagPosition = 321;
    int tagPrefix = 22;
    int tagPreviousDisplayName = 448;
    int tagPrivacyPolicyUrl = 421;
    int tagProcessId = 406;
    int tagProductCode = 75;
    int tagProductName = 32;
    int tagProductShortName = 33;
    int tagProductVer = 29;
    int tagProtocol = 18;
    int tagProtocolVer = 91;
    int tagPublishTutor = 84;
    int tagPunishForIncorrect = 344;
    int tagQandACmdMask = 293;
    int tagQuestionMode = 310;
    int tagQuestionType = 311;
    int tagQuickLaunchType = 396;
    int tagRandomSelectCount = 340;
    int tagRandomStudentCount = 356;
    int tagRandomStudentIterationCount = 358;
    int tagRandomStudentIterationInterval = 359;
    int tagRandomStudentIterationsLeft = 360;
    int tagRandomStudentSelectedStudents = 361;
    int tagRandomStudentSoundEnabled = 357;
    int tagRandomTeamCount = 352;
    int tagRealName = 24;
    int tagReason = 74;
    int tagReceiveBuffers = 92;
    int tagReceiveTime = 185;
    int tagRecipientCount = 187;
    int tagReconnectActive = 271;
    int tagReconnectAddress = 272;
    int tagReconnectGuid = 273;
    /**
     * The register tags fill 227 to 235: Username, Forename, Surname, Classname, StudentID, the
     * two custom fields, then tagStudentHasRegistered and tagRegisterResponseStatus.
     */
    int tagRegisterClassname = 230;
    int tagRegisterCustomField1 = 232;
    int tagRegisterCustomField2 = 233;
    int tagRegisterForename = 228;
    int tagRegisterResponseStatus = 235;
    int tagRegisterStudentID = 231;
    int tagRegisterSurname = 229;
    int tagRegisterUsername = 227;
    int tagRejectCode = 58;
    int tagRejectString = 59;
    int tagRemonstrating = 379;
    int tagRemotePath = 251;
    /**
     * The remote screen tags fill 168 to 175: CacheSize, ColorBits, PalSize, Width, Height,
     * BigCache, XOffset, then YOffset.
     */
    int tagRemoteScreenBigCache = 173;
    int tagRemoteScreenCacheSize = 168;
    int tagRemoteScreenColorBits = 169;
    int tagRemoteScreenHeight = 172;
    int tagRemoteScreenPalSize = 170;
    int tagRemoteScreenWidth = 171;
    int tagRemoteScreenXOffset = 174;
    int tagRemoteScreenYOffset = 175;
    int tagResetCompressor = 139;
    int tagResponses = 333;
    int tagResult = 61;
    int tagRewardChange = 290;
    int tagRewardCount = 291;
    int tagRewardForCorrect = 342;
    int tagRoom = 65;
    int tagRoomID = 376;
    int tagRoswellClient = 133;
    int tagRotation = 362;
    int tagRoundNumber = 313;
    int tagRows = 455;
    int tagSISId = 443;
    int tagSamplesPerSecond = 488;
    int tagScale = 37;
    int tagScreenScrape = 207;
    int tagSecretKeyAlgorithm = 502;
    int tagSecretKeyAlgorithmSpec = 506;
    int tagSecurityKey = 82;
    int tagSeed = 62;
    int tagSeekHow = 260;
    int tagSeekPos = 259;
    int tagSendScreen = 156;
    int tagSender = 69;
    int tagSerialNumber = 95;
    int tagSession = 21;
    int tagSettingsKey = 507;
    int tagShow = 205;
    int tagShowFlags = 206;
    int tagShowQandADialog = 298;
    int tagShowRandomIndicator = 308;
    int tagShowResponses = 299;
    int tagShowResultsAtStudents = 346;
    int tagShowStudentUI = 500;
    int tagShowSurveyEnabled = 218;
    int tagSignInStatus = 432;
    int tagSignedIn = 241;
    int tagSize = 246;
    int tagSizeInMB = 367;
    int tagSound = 312;
    int tagSpeakerActive = 494;
    int tagSpeculativeLogin = 140;
    int tagStorageProvider = 433;
    int tagStudentHasRegistered = 234;
    int tagStudentID = 224;
    int tagStudentName = 304;
    int tagStudentSelectedState = 337;
    int tagStudentSoundEnabled = 349;
    int tagStudentSoundVolume = 351;
    int tagStudentStateMask = 336;
    int tagStudentsInfo = 334;
    int tagStudentsState = 335;
    int tagSubnetMask = 468;
    int tagSurname = 222;
    int tagSurvey = 211;
    int tagSurveyAnswerKey = 215;
    int tagSurveyAnswerType = 217;
    int tagSurveyAnswers = 214;
    int tagSurveyQuestion = 213;
    int tagSurveyResponseStatus = 220;
    int tagSurveyResult = 212;
    int tagSurveyTotals = 216;
    int tagTargetAppType = 204;
    int tagTeamDetails = 332;
    int tagTeamMemberCount = 297;
    int tagTeamMembers = 296;
    int tagTeamName = 294;
    int tagTeamToken = 295;
    int tagTempPath = 252;
    int tagText = 45;
    int tagThinClient = 130;
    int tagThinkingTime = 316;
    int tagThinkingTimeEnabled = 315;
    int tagTime = 255;
    int tagTimeInterval = 511;
    int tagTimeout = 46;
    int tagTiming = 189;
    int tagTitle = 401;
    int tagToDateTime = 181;
    int tagToken = 2;
    int tagTool = 465;
    int tagTransactionID = 404;
    int tagTransactionResponse = 405;
    int tagTransport = 17;
    int tagTransportSessionId = 63;
    int tagTutorSoundEnabled = 348;
    int tagTutorSoundVolume = 350;
    int tagType = 4;
    int tagURL = 288;
    int tagUSBAccessMode = 477;
    int tagUSBAllowExecutables = 478;
    int tagUSBStorageDevicePresent = 499;
    int tagUniqueID = 52;
    int tagUpdateRequired = 43;
    int tagUseCompression = 157;
    int tagUserCancelled = 425;
    int tagUsername = 19;
    int tagUsernames = 444;
    int tagUtilsInjectionKey = 504;
    int tagUtilsLegacyKey = 505;
    int tagValidatePin = 287;
    int tagValue = 12;
    int tagVendorUrl = 423;
    int tagVersion = 8;
    int tagVideoHint = 176;
    int tagViewCacheSize = 138;
    int tagWebControlAction = 413;
    int tagWebControlItems = 414;
    int tagWebControlMode = 411;
    int tagWeekDays = 190;
    int tagWeekParity = 191;
    int tagWhiteboardLeader = 464;
    int tagWhiteboardMouseEvent = 463;
    int tagWidth = 34;
    int tagWlanAddress = 282;
    int tagWlanLevel = 280;
    int tagWlanName = 279;
    int tagWlanType = 281;
    /**
     * tagWidth (34), tagHeight (35), tagMode (36), tagScale (37), tagX (38), tagY (39), tagXdelta
     * (40) and tagYdelta (41) make one run from 34 to 41.
     */
    int tagX = 38;
    int tagXdelta = 40;
    int tagY = 39;
    int tagYdelta = 41;
}
