/*
 * Collects the network constants used by the rest of the program in one object: a timeout figure,
 * a few mode and status strings, two Boolean aliases, and a long list of relative endpoint paths
 * grouped by feature area. Nothing here builds or sends a request, and none of the paths carries a
 * scheme or host, so the address they are resolved against comes from outside this object. Every
 * member is a const val, which means the compiler copies each value into the code that reads it.
 * The object holds no mutable state and needs no call order or setup.
 */
package com.oblaro.academiaanantu.FastNetworking

/**
 * Members are read as APIUtils.NAME; because each is a const val, a read compiles to the literal
 * value itself rather than a field lookup on this object, so changing a value means rebuilding
 * every module that uses it.
 */
object APIUtils {

    /**
     * The product is fixed at compile time: 20000 × 3 = 60000, an Int; the unit is whatever the
     * consuming timeout setting expects, since nothing here states it.
     */
    const val SESSION_TIME_OUT = 20000 * 3

    /**
     * Each of these three strings is spelled exactly like its constant name, upper case with
     * underscores, so the value sent or compared is the name itself.
     */
    const val COMPLETE_DAY = "COMPLETE_DAY"
    const val MULTIPLE_SESSION = "MULTIPLE_SESSION"
    const val COURSE_LEVEL = "COURSE_LEVEL"
    /**
     * Unlike the upper-case group above, these are mixed-case words; Kotlin String equality is
     * case-sensitive by default, so a reply of "success" or "SUCCESS" would not equal SUCCESS
     * unless the comparing code ignores case.
     */
    const val DUPLICATE = "Duplicate"
    const val SUCCESS = "Success"
    const val FAILED = "Failed"

    /**
     * Named aliases for the Boolean literals; as const vals they compile straight to true and
     * false, so using them adds no runtime indirection.
     */
    const val TRUE = true
    const val FALSE = false

    /**
     * Ends with a slash, unlike USER_PROFILE_SUBMIT_METHOD below, so text appended directly after
     * it becomes a new path segment, for example "rest/student/" + "42" gives "rest/student/42".
     */
    const val USER_PROFILE_DETAILS_METHOD = "rest/student/"
    /**
     * These two paths begin with a slash while most paths in this object do not, so the joined
     * address depends on whether the base they are appended to already ends in a slash.
     */
    const val FIND_USERID_SOCIAL_LOGIN_METHOD = "/rest/users/findUserDetailsBySocialLoginId"
    const val GET_NUMBER_OF_DAYS_FOR_LICENSE_EXPIRY = "/rest/authentication/getNoOfDaysForExpiry"
    /**
     * Holds the same string as STUDENT_PERSONAL_DETAILS_SERVICE_METHOD; they are separate
     * constants, so editing one leaves the other pointing at the old path.
     */
    const val USER_PROFILE_SUBMIT_METHOD = "rest/student"
    const val USER_PROFILE_MULTI_LANGUAGE_METHOD = "rest/multiLanguageResource/findAll"
    const val RESET_PASSWORD_METHOD = "rest/users/resetPassword"
    const val FORGOT_PASSWORD_METHOD = "rest/userAccountResource/forgotPassword"
    const val PASSWORD_POLICY_METHOD = "rest/userPasswordPolicy"
    const val STUDENT_PROFILE_PICTURE_METHOD = "rest/users/downloadBase64Image"
    const val GOOGLE_SIGNIN_METHOD = "rest/userAccountResource/getSocialClientInfo"
    const val LATEST_VERSION_METHOD = "rest/userAccountResource/findByPlatform"

    /**
     * Same path as STUDENT_ATTENDANCE_CONSOLIDATED_METHOD further down; the two names resolve to
     * one server endpoint and must be changed together if that endpoint moves.
     */
    const val STUDENT_ATTENDANCE_LIST_COURSE_TYPE_METHOD = "rest/studentAttendanceDashboardStudentWise/findStudentAttendanceSummaryForCoreErp"
    const val STUDENT_ATTENDANCE_LIST_PROGRAM_SESSION_TYPE_METHOD = "rest/studentAttendanceDashboardStudentWise/getAttendanceSummary"
    const val STUDENT_CALENDAR_METHOD = "rest/courseCoveragePlan/getStudentCalendar"
    /**
     * Despite the calendar wording in the name, the path itself is a period lookup under
     * programBatchPeriodConfiguration.
     */
    const val STUDENT_CALENDAR_DURATION_METHOD = "rest/programBatchPeriodConfiguration/findByPeriodId"
    const val STUDENT_FEES_METHOD = "rest/billFeePlanRuleStage/findAllStudentPendingBillDetails"
    const val STUDENT_RECEIPTS_METHOD = "rest/feeAdjustmentMaster/findAllPaymentReceivedFromStudent"
    const val STUDENT_INVOICE_METHOD = "rest/billHeader/pendingBillForMobileOnlinePayment"
    const val STUDENT_EVENTS_LIST_METHOD = "rest/eventCalendar/getStudentEventsForApp"
    const val STUDENT_EVENT_ATTACHMENTS_METHOD = "rest/resourceBooking/findAllResourceBookingDocs"
    const val STUDENT_HOLIDAYS_METHOD = "rest/calendar/findCalendarsHolidays"
    const val STUDENT_ATTENDANCE_DETAILS_METHOD = "rest/studentAttendanceDashboardStudentWise/getStudentAttendanceStatusRecords"
    const val STUDENT_COURSE_SESSION_DIARY_LIST_METHOD = "rest/courseCoveragePlan/getDailyLogOrSessionReport"
    const val TIMETABLE_COURSES_METHOD = "rest/studentCourseEnrollment/findStudentOptedCourses"
    const val STUDENT_COURSE_SESSION_DIARY_DESCRIPTION_METHOD = "rest/courseSessionDiary/findById"
    /**
     * The path rest/cb/executeBasicSearch is shared by three constants here: this one,
     * STUDENT_PERSONAL_DETAILS2_SERVICE_METHOD and MY_REQUEST_LIST_METHOD. The path alone cannot
     * tell these requests apart, so any difference between them has to lie outside the path.
     */
    const val STUDENT_HOMEWORK_ASSIGNMENT_LIST_METHOD = "rest/cb/executeBasicSearch"
    const val STUDENT_HOMEWORK_ASSIGNMENT_DESCRIPTION_METHOD = "rest/courseHomeWorkAssignment/findById"
    const val STUDENT_HOMEWORK_ASSIGNMENT_DOCUMENTS_METHOD = "rest/groupHomeworkAssignmentDocument/findByCriteria"

    const val STUDENT_PERSONAL_DETAILS_SERVICE_METHOD = "rest/student"
    const val STUDENT_PERSONAL_DETAILS2_SERVICE_METHOD = "rest/cb/executeBasicSearch"
    /**
     * The server matches this path character for character, so its spelling must stay exactly as
     * written; altering even one letter would send the request to a different endpoint.
     */
    const val STUDENT_ACADEMIC_DETAILS_SERVICE_METHOD = "rest/student/getStudemtAllDetailsById"
    /**
     * Sits outside the rest/ tree, as do LOGOUT_METHOD and BUILD_INFO_METHOD below, so these
     * resolve directly under the base address rather than under rest/.
     */
    const val LOGIN_SERVICE_METHOD = "oauth/token"
    const val FEATURES_SERVICE_METHOD = "rest/authentication/features"
    const val MOBILE_TRANSLATION_METHOD = "rest/uITranslation/getMobileTranslations"

    const val LOGOUT_METHOD = "logout"
    /**
     * Names a file with an .xml extension rather than a resource path, so the reply is whatever
     * that file contains, not a REST result.
     */
    const val BUILD_INFO_METHOD = "buildInfo.xml"

    const val COUNTRY_CODE_METHOD = "rest/countryResource/findAll"
    const val COUNTRY_REGION_METHOD = "rest/countryRegionResource/findAllParentRegions"

    const val NOTIFICATIONS_COUNT_METHOD = "rest/systemInternalMessagesResource/findUnreadMessageCount"
    const val NOTIFICATION_LIST_METHOD = "rest/systemInternalMessagesResource/findAllByUserIdAndType"
    const val MARK_NOTIFICATION_AS_READ_METHOD = "rest/systemInternalMessagesResource/changeMessageStatus"

    const val ASSOCIATED_STUDENTS_METHOD = "rest/parent/findAssociatedStudents"
    const val COMMITTEES_LIST_METHOD = "rest/committee/committeesOfStudent"
    const val PARTICIPANTS_LIST_METHOD = "rest/committeeParticipant/gridData"
    const val ACADEMY_LOCATION_LIST_METHOD = "rest/committee/findById"
    const val CHANGE_BRAND_CAMPUS_METHOD = "rest/programBatchStudent/findAcadmyLocationByAdmissionId"
    const val UPDATE_ACADEMY_LOCATION = "rest/authentication/updateCurrentAcademyLocationId"

    /**
     * Lives under resources/ rather than rest/ and has no trailing slash, so appending a file name
     * needs a separator added by the caller.
     */
    const val ULTIMATE_GALLERY_IMAGE_METHOD = "resources/images/uploads"
    const val DASHBOARD_ACADEMY_IMAGE_METHOD = "rest/academyLocation/downloadLogo"
    const val DASHBOARD_ALL_CURRENCY_METHOD = "rest/feePlan/findAllActiveCurrency"
    const val DASHBOARD_STUDENT_ASSOCIATED_METHOD = "rest/parentStudentMapping/getAssociatedSibling"
    const val DASHBOARD_FEEDBACK_EMAILS_METHOD = "rest/MobileApplicationFeedBack/getMobileFeedbackEmails"
    const val DASHBOARD_FEATURE_PRIVILEGES_METHOD = "rest/authentication/featurePrivilegesForMobileApp"
    /**
     * Both this and LATEST_VERSION_METHOD end in findByPlatform, but under different resources, so
     * they reach two different endpoints; choosing the wrong one changes which server resource
     * answers.
     */
    const val DASHBOARD_LATEST_VERSION_METHOD = "rest/mobilePlatformDetail/findByPlatform"

    const val FEE_PLAN_STAGE_METHOD = "rest/feePlanRuleStage/findById"
    /**
     * FEE_PLAN_LIST_METHOD and FEE_PLAN_RULE_METHOD hold identical strings, so the two names reach
     * the same endpoint.
     */
    const val FEE_PLAN_LIST_METHOD = "rest/feePlanRule/findAllSequenceDetailsByFeePlanId"
    const val FEE_PLAN_RULE_METHOD = "rest/feePlanRule/findAllSequenceDetailsByFeePlanId"

    const val STUDENT_ATTENDANCE_COURSE_VARIANT_METHOD = "rest/courseVariant/getAttendanceCourseVariant"
    /**
     * Identical to STUDENT_ATTENDANCE_LIST_COURSE_TYPE_METHOD.
     */
    const val STUDENT_ATTENDANCE_CONSOLIDATED_METHOD = "rest/studentAttendanceDashboardStudentWise/findStudentAttendanceSummaryForCoreErp"
    const val STUDENT_ATTENDANCE_COURSE_LIST_METHOD = "rest/courseVariant/getAttendanceCourses"
    const val STUDENT_ATTENDANCE_PROGRAM_BATCH_PERIOD_METHOD = "rest/section/findAttendanceProgramSection"
    const val STUDENT_ATTENDANCE_TYPE_METHOD = "rest/attendanceALSetting/findByAcademyLocationId"

    const val MEDICAL_CONDITION_TYPES_METHOD = "rest/medicalHistory/findAllConditionTypes"
    const val MEDICAL_CONDITION_LIST_METHOD = "rest/medicalHistory/gridData"
    const val MEDICAL_CONDITION_CREATE_METHOD = "rest/medicalHistory/create"
    const val BLOOD_GROUP_METHOD = "rest/pickListItem/findAllBloodGroups"

    const val CHECK_PERSON_COVERED_METHOD = "rest/personServiceOpted/checkPersonCovered"
    const val CREATE_SERVICE_METHOD = "rest/personServiceOpted/create"
    const val UPDATE_SERVICE_METHOD = "rest/personServiceOpted/update"
    const val DATE_TIME_FORMAT_METHOD = "rest/organization/findAll"
    const val CURRENT_SERVICES_METHOD = "rest/personServiceOpted/personServiceStatusgridData"
    const val PAST_SERVICES_METHOD = "rest/personServiceOpted/personServiceHistorygridData"
    const val SERVICE_NAME_METHOD = "rest/serviceLocation/findByProgramBatchSeatConfig"

    const val CURRENT_COMMUNITIES_METHOD = "rest/personCommunity/personServiceStatusgridData"
    const val PAST_COMMUNITIES_METHOD = "rest/personCommunity/personServiceHistorygridData"
    const val COMMUNITY_NAME_METHOD = "rest/community/findAll"
    const val CREATE_COMMUNITY_METHOD = "rest/personCommunity/create"
    const val UPDATE_COMMUNITY_METHOD = "rest/personCommunity/update"

    const val HOSTEL_DETAILS_LIST_METHOD = "rest/hostelReport/student/findHostelHistory"
    const val HOSTEL_DETAILS_DOC_METHOD = "rest/documents/findHostelDocumentById"
    const val TRANSPORT_DETAILS_LIST_METHOD = "rest/transServiceRouteUser/findTransportReportsForUser"

    /**
     * Third constant holding rest/cb/executeBasicSearch; see
     * STUDENT_HOMEWORK_ASSIGNMENT_LIST_METHOD.
     */
    const val MY_REQUEST_LIST_METHOD = "rest/cb/executeBasicSearch"
    const val MY_REQUEST_EXECUTION_PRINT_CERTIFICATE_METHOD = "rest/certificate/findAlMappedDocs"
    const val MY_REQUEST_BATCH_METHOD = "rest/batch/findAllBatchByProgramId"
    const val MY_REQUEST_RAISE_REQUEST_CATEGORY_TYPE_METHOD = "rest/serviceRequestSettingResource/findByConfiguredServiceRequestCategory"
    const val MY_REQUEST_RAISE_REQUEST_TYPE_METHOD = "rest/serviceRequestSettingResource/findRequestTypesByGroup"
    const val MY_REQUEST_REQUESTER_ADD_BASIC_DETAILS_METHOD = "rest/serviceRequestSettingResource/findIdByRequestTypeId"
    const val MY_REQUEST_REQUESTER_DETAILS_METHOD = "rest/serviceRequest/findStudentRequesterDetails"
    const val MY_REQUEST_REQUESTER_VIEW_HOSTEL_BASIC_DETAILS_METHOD = "rest/hostelLeaveRequest/findByRequestId"
    const val MY_REQUEST_REQUESTER_VIEW_LEAVE_BASIC_DETAILS_METHOD = "rest/leaveServiceRequest/findByRequestId"
    const val MY_REQUEST_COMMUNITY_CERTIFICATE_METHOD = "rest/communityLocation/findByAdmissionId"
    /**
     * Same path as MY_REQUEST_WFC_COURSE_METHOD, which appears further down under another name.
     */
    const val MY_REQUEST_COURSE_CERTIFICATE_METHOD = "rest/studentCourseEnrollment/findAllCourseOptedByStudent"
    const val MY_REQUEST_REQUEST_STATUS_METHOD = "rest/requestStatusResource/findAll"
    const val MY_REQUEST_REQUEST_TYPE_METHOD = "rest/requestTypeResource/requestTypeByGroup"
    const val MY_REQUEST_MANDATORY_DOCUMENT_METHOD = "rest/serviceRequest/findMandatoryDocuments"
    const val MY_REQUEST_CERTIFICATE_TYPE_METHOD = "rest/certificateServiceRequestSettingResource/certificatesByCategory"
    const val MY_REQUEST_CERTIFICATE_MANDATORY_DOCUMENT_METHOD = "rest/certificateServiceRequestSettingResource/findCertificatesRequestSetting"
    const val MY_REQUEST_FROM_PROGRAM_METHOD = "rest/programBatchStudent/findProgramsByStudentId"
    const val MY_REQUEST_ACADEMY_LOCATION_METHOD = "rest/academyLocation/findAll"
    const val MY_REQUEST_TO_PROGRAM_METHOD = "rest/program/findAllProgramsByAcademyLocationId"

    /**
     * This submit path and the other request-submit paths below, such as rest/leaveServiceRequest
     * and rest/courseTransferServiceRequest, end at the resource name with no action segment,
     * unlike the finder paths around them.
     */
    const val MY_REQUEST_CERTIFICATE_SUBMIT_METHOD = "rest/certificateServiceRequest"
    const val MY_REQUEST_APPROVAL_LIST_METHOD = "rest/certificateServiceRequest/gridDataApproval"
    const val MY_REQUEST_FOLLOWUP_LIST_METHOD = "rest/certificateServiceRequest/gridDataFollowup"
    const val MY_REQUEST_WITHDRAWN_REQUEST_METHOD = "rest/certificateServiceRequest/withdrawRequest"
    const val MY_REQUEST_LEAVE_TYPE_METHOD = "rest/studentLeaveType/findByLeaveType"
    const val MY_REQUEST_LEAVE_REQUEST_METHOD = "rest/leaveServiceRequest"

    const val MY_REQUEST_CT_SUBMIT_METHOD = "rest/courseTransferServiceRequest"
    const val MY_REQUEST_CT_FROM_COURSE_METHOD = "rest/studentCourseEnrollment/findAllOptionalCourseOptedByStudent"
    const val MY_REQUEST_CT_TO_COURSE_METHOD = "rest/programCourse/findOptionalCourseByProgram"

    const val MY_REQUEST_EXECUTION_HANDOVER_MODE_METHOD = "rest/requestHandoverMode/findAll"
    const val MY_REQUEST_EXECUTION_CLOSURE_REASON_METHOD = "rest/closureReason/findAll"
    /**
     * Whatever the name says, the path it holds is printHostelLeaveCertificate under
     * rest/dynamicDocument.
     */
    const val MY_REQUEST_EXECUTION_DOWNLOAD_CERTIFICATE_METHOD = "rest/dynamicDocument/printHostelLeaveCertificate"

    const val MY_REQUEST_GENERAL_REQUEST_SUBMIT_METHOD = "rest/freeFormServiceRequest"
    const val MY_REQUEST_GENERAL_REQUEST_CATEGORY_METHOD = "rest/freeFormRequestCategoryResource/findAll"
    const val MY_REQUEST_GENERAL_REQUEST_TYPE_METHOD = "rest/freeFormServiceRequestSetting/findByFreeFormRequestCategory"
    const val MY_REQUEST_GENERAL_REQUEST_BASIC_DETAILS_METHOD = "rest/freeFormServiceRequestSetting/findByFreeFormRequest"

    const val MY_REQUEST_PT_SUBMIT_METHOD = "rest/programTransferServiceRequest"
    const val MY_REQUEST_PT_SEAT_TYPE_METHOD = "rest/programBatchSeatConfiguration/findAllSeatTypeByBatchId"

    const val MY_REQUEST_HL_REQUEST_WHETHER_CHECKEDIN_METHOD = "rest/hostelRoomAllotment/findWhetherCheckedIn"
    const val MY_REQUEST_HL_REQUEST_METHOD = "rest/hostelLeaveRequest"

    const val MY_REQUEST_SCHOLARSHIP_NAME_METHOD = "rest/scholarship/findAllPickListItems"
    const val MY_REQUEST_SCHOLARSHIP_SUBMIT_METHOD = "rest/scholarshipServiceRequest"

    const val MY_REQUEST_SL_NOTICE_TERM_METHOD = "rest/periodTermDefinition/getPeriodTermDefinationByProgramId"
    const val MY_REQUEST_SL_SUBMIT_METHOD = "rest/schoolLeavingServiceRequest"

    const val MY_REQUEST_STT_FIND_FATHER_METHOD = "rest/parent/findFatherByUserId"
    const val MY_REQUEST_STT_SEAT_TYPE_METHOD = "rest/seatType/findSeatTypeByBatchIds"
    const val MY_REQUEST_STT_SUBMIT_METHOD = "rest/studentTransferServiceRequest"

    const val MY_REQUEST_ST_COURSE_SECTION_METHOD = "rest/studentCourseEnrollment/findCourseSectionOptedByStudent"
    const val MY_REQUEST_ST_PBS_TO_SECTION_METHOD = "rest/section/findAllSectionByBatchId"
    const val MY_REQUEST_ST_PROGRAM_BATCH_METHOD = "rest/programBatchStudent/findAllProgramsByStudentId"
    const val MY_REQUEST_ST_SUBMIT_METHOD = "rest/sectionTransferServiceRequest"
    const val MY_REQUEST_ST_TO_SECTION_METHOD = "rest/section/findParameterizedSectionsByVariants"

    /**
     * Same path as MY_REQUEST_COURSE_CERTIFICATE_METHOD.
     */
    const val MY_REQUEST_WFC_COURSE_METHOD = "rest/studentCourseEnrollment/findAllCourseOptedByStudent"
    const val MY_REQUEST_WFC_SUBMIT_METHOD = "rest/courseWithdrawalServiceRequest"
    const val MY_REQUEST_WFP_SUBMIT_METHOD = "rest/programWithdrawalServiceRequest"

    const val STUDENT_HOMEWORK_ASSIGNMENT_DETAILS_BY_ASSIGNMENTID = "rest/courseHomeWorkAssignment/homeworkAssignmentDetails"
    const val STUDENT_HOMEWORK_ASSIGNMENT_SAVE_DOCUMENT = "rest/groupHomeworkAssignmentDocument/saveMultipleDocument"
    const val STUDENT_HOMEWORK_ASSIGNMENT_SUBMIT_DOCUMENT = "rest/groupHomeworkAssignmentDocument/submitForm"
    const val STUDENT_HOMEWORK_ASSIGNMENT_SAVED_ASSIGNMENT_DOCUMENT = "rest/groupHomeWorkAssignment/getGroupHomeWorkAssignment"
    /**
     * Same string as DOCUMENT_UPLOAD_TEMP_METHOD, so both uploads go through one temporary-file
     * endpoint.
     */
    const val STUDENT_HOMEWORK_ASSIGNMENT_UPLOAD_TEMP = "rest/file/uploadTemp"


    const val EXAM_MARKSHEETS_METHOD = "rest/evaluationGroupHallTicket/getStudentMyDocumentsDashlet"
    const val EXAM_MARKSHEETS_DOWNLOAD_METHOD = "rest/markSheet/download"
    const val EXAM_BATCH_PERIOD_METHOD = "rest/programBatchStudent/findAllCurrentBatchPeriodByStudentId"
    const val EXAM_PROGRAMS_METHOD = "rest/program/findByProgramAndAcademyLocation"
    const val EXAM_RESULT_REPORT_LIST_METHOD = "rest/examStudentAverage/findGridDataStudentResultReport"
    const val EXAM_HALLTICKET_METHOD = "rest/evaluationGroupHallTicket/getAllPublishedHallTicketByAdmissionId"

    const val CIRCULARS_METHOD = "rest/systemInternalMessagesResource/findAdhocNotificationByUserId"
    /**
     * Ends with a slash, as does DOCUMENT_DOWNLOAD_METHOD below, so an identifier appended
     * directly after it becomes the final path segment, for example "…/downloadAttachment/" + "7"
     * ends in "/downloadAttachment/7".
     */
    const val CIRCULARS_DOCUMENT_DOWNLOAD_METHOD = "rest/systemInternalMessagesResource/downloadAttachment/"

    const val MY_COURSES_LIST_METHOD = "rest/studentCourseEnrollment/findStudentCourseReport"
    const val MY_COURSES_PROGRAM_BATCH_PERIOD_METHOD = "rest/programBatchStudent/getStudentProgramBatchPeriodSection"
    const val MY_COURSES_PROOF_OF_REGISTRATION_METHOD = "rest/studentCourseEnrollment/generateProofOfRegistrationReports"

    const val DOCUMENT_UPLOAD1_METHOD = "rest/documents/create"
    const val DOCUMENT_UPLOAD2_METHOD = "rest/studentDocument/create"
    const val DOCUMENT_UPLOAD_TEMP_METHOD = "rest/file/uploadTemp"
    const val DOCUMENT_LIST_METHOD = "rest/studentDocument/findByCriteria"
    const val DOCUMENT_DOWNLOAD_METHOD = "rest/documents/downloadFile/"
    const val DOCUMENT_TYPE_METHOD = "rest/documentType/findAll"

    const val DISCIPLINARY_ACTION_MISCONDUCT_LIST_METHOD = "rest/disciplinaryAction/gridData"
    const val DISCIPLINARY_ACTION_POSITIVE_INCIDENT_LIST_METHOD = "rest/incident/findAllPositiveIncident"
    const val DISCIPLINARY_ACTION_NEGATIVE_INCIDENT_LIST_METHOD = "rest/incident/findAllNegativeIncident"

    const val REMOVE_PROFILE_METHOD = "rest/person/removeProfilePhoto"
    /**
     * The final segment is matched exactly by the server; keep its spelling as written when
     * editing.
     */
    const val UPLOAD_PROFILE_METHOD = "rest/personImage/uploadeB64Image"
    const val PROFILE_DOCUMENT_UPLOAD_METHOD = "rest/personImage/uploadDocument"



    const val PARENT_DETAILS_METHOD = "rest/personRelationship/findByPersonId"

    const val GET_FIRST_FEEPAYER_METHOD = "rest/feePayerDetail/findFirstFeePayerPerson"
    const val FEE_PAYER_LIST_METHOD = "rest/feePayerDetail/person/gridData"
    const val FEE_PAYER_PROFILE_SALUTATIONS_METHOD = "rest/salutationResource/findAll"
    const val FEE_PAYER_PROFILE_CURRENT_ADDRESS_METHOD = "rest/personAddress/getPersonCurrentAddress"
    const val FEE_PAYER_CITY_METHOD = "rest/cityResource/findCitiesByCountryAndCountryRegion"
    const val FEE_PAYER_BANK_BRANCH_CODE_METHOD = "rest/bankDrawnChildResource/findAllBranchCode"
    const val FEE_PAYER_BANK_DRAW_ON_MASTER_METHOD = "rest/bankDrawOnMaster/findAll"
    const val ACADEMY_LOCATION_METHOD = "rest/debitOrderDate/findAllAcademyLocation"
    const val FEE_PAYER_DEBIT_ORDER_DATE_METHOD = "rest/debitOrderDate/findAll"
    const val FEE_PAYER_DOCUMENT_METHOD = "rest/feePayerDetail/findFeePayerDocumentsByFeePayerId"
    /**
     * Unlike DOCUMENT_UPLOAD_TEMP_METHOD, this upload targets its own temporary endpoint for fee
     * payer documents, under the same rest/file resource.
     */
    const val FEE_PAYER_DOCUMENT_UPLOAD_METHOD = "rest/file/uploadFeePayerDocumentsTemp"
    const val FEE_PAYER_CREATE_METHOD = "rest/feePayerDetail/person/create"



    const val INVOICE_DETAILS_METHOD = "rest/billFeePlanRuleStage/findAllStudentPendingBillFeePlanDetails"
    const val INVOICE_DOWNLOAD_METHOD = "rest/ReportDocumentResource/manageInvoicePdf"
    const val RECEIPT_DOWNLOAD_METHOD = "rest/ReportDocumentResource/exportReceiptInZip"
    const val STUDENT_PENDING_FEE_HEADS_METHOD = "rest/billHeader/gridDataBillAdjustmentForOnlinePayment"
    const val TRANSACTION_UPDATE_METHOD = "rest/onlinePaymentMaster/createReceiptAndSettlementForOnlinePaymentByOnlinePaymentMasterId"
    /**
     * As with the other server paths here, the final segment must stay spelled exactly as shown
     * for the request to reach its endpoint.
     */
    const val STUDENT_PENDING_BILLS_METHOD = "rest/billFeePlanRuleStage/findPendindBillDetailsForOnlinePayment"

    const val PAYMENT_ID_METHOD = "rest/onlinePaymentMaster/createAtBillLevel"
    const val PAYMENT_ID_FEE_HEAD_METHOD = "rest/onlinePaymentMaster/create"
    const val TRANSACTION_ID_UPDATE_METHOD = "rest/onlinePaymentMaster/updateOnlinePaymentMasterTransactionStatus"
    /**
     * This path and the three paths after PAYMENT_PAYTM_GATEWAY_METHOD name .php scripts in
     * folders outside the rest/ tree, so they resolve relative to the base address the caller
     * supplies rather than under rest/.
     */
    const val PAYMENT_REQUEST_SEND_TO_DOKU_METHOD = "paymentprocess/mobilePaymentRequestSendToDoku.php"
    const val PAYMENT_PAYTM_GATEWAY_METHOD = "rest/paymentGatewayMobileApplication/findByEnvironmentAndAcedemyLocationId"
    const val PAYTM_GET_CHECKSUMHASH_METHOD = "Paytm_App/generateChecksum.php"
    const val PAYTM_ADD_MOBILE_PAYMENT_METHOD = "paymentprocess/addMobilePaymentData.php"
    const val PAYTM_UPDATE_MOBILE_PAYMENT_METHOD = "paymentprocess/updateMobilePaymentData.php"



    const val STUDENT_LOG_QR_COURSE_TYPE_ATTENDANCE_METHOD = "rest/studentAttendance/saveCourseAttendanceViaQR"
    const val STUDENT_LOG_QR_PROGRAM_TYPE_ATTENDANCE_METHOD = "rest/studentAttendance/saveProgramAttendanceViaQR"

    /**
     * The gradePaymentTermsResource paths form a current-year and next-year set:
     * GET_FEEPLAN_FOR_CURRENT_TERM pairs with GET_FEEPLAN_FOR_NEXT_TERM and the two fee-rule
     * lookups pair likewise, while the next-term update uses updateFeePlanRule instead of the
     * plain update path.
     */
    const val SUCCEEDING_PROGRAM_BATCH_SEAT_TYPE_ID_METHOD = "rest/gradePaymentTermsResource/findLayoutCurrentAndNextPaymentTerm"
    const val GET_FEEPLAN_FOR_CURRENT_TERM = "rest/gradePaymentTermsResource/findPaymentTermSettingsForCurrentYear"
    const val GET_FEE_RULE_FOR_CURRENT_TERM = "rest/gradePaymentTermsResource/findSpecificFeePlanRuleByFeePlan"
    const val SUBMIT_REREGISTRATION_METHOD = "rest/gradePaymentTermsResource/create"
    const val UPDATE_REGISTRATION_FOR_CURRENT_TERM = "rest/gradePaymentTermsResource/update"

    const val GET_FEEPLAN_FOR_NEXT_TERM = "rest/gradePaymentTermsResource/findPaymentTermSettingsForNextYear"
    const val GET_FEE_RULE_FOR_NEXT_TERM = "rest/gradePaymentTermsResource/findSpecificFeePlanRuleByFeePlanForNextYear"
    const val UPDATE_REGISTRATION_FOR_NEXT_TERM = "rest/gradePaymentTermsResource/updateFeePlanRule"

    const val GET_MEDICAL_DETAILS_METHOD = "rest/medicalDetail/person/findByPersonId"



    /**
     * The two fee plan amount paths come from different resources, feeStageHeadConfig and feePlan,
     * so they reach separate endpoints even though the names are close.
     */
    const val FEE_PLAN_AMOUNT_METHOD = "rest/feeStageHeadConfig/findAllFeeStagesHeadConfigByFeePlanStageIdForServiceOptInScreen"
    const val FEE_PLAN_AMOUNT_DETAILS_METHOD = "rest/feePlan/findAllFeePlanAndFeeAmountDetails"
    const val GET_TERM_CONDITION_DOCUMENTS_METHOD = "rest/FeePlanDocumentResource/findAllFeePlanDocumentByFeePlanId"

    const val REREGISTRATION_PAYMENT_PLAN_METHOD = "rest/gradePaymentTermsResource/findSpecificPersonTypeFeeRulesForStudent"


    /**
     * Registration and logout both sit under the fireBasePersonInfo resource, and
     * FCM_LOGOUT_METHOD is a different path from LOGOUT_METHOD near the top of this object.
     */
    const val FCM_REGISTRATION_METHOD = "rest/fireBasePersonInfo/saveFireBasePersonInfo"
    const val FCM_LOGOUT_METHOD = "rest/fireBasePersonInfo/logOutFireBase"
    const val PROVIDE_FEEDBACK_METHOD = "rest/NORegistrationReason/findAll"

    /**
     * The server date and time is fetched through the courseHomeWorkAssignment resource rather
     * than a general-purpose one.
     */
    const val STUDENT_FIND_SERVER_DATE_TIME_METHOD = "rest/courseHomeWorkAssignment/findServerDateTime"

    const val DROP_DOWN_FIND_ALL_METHOD = "rest/dropDown/findAll"

    /**
     * The folder lookup and the album-images lookup use two different resources, galleryResource
     * and galleryImagesResource.
     */
    const val ACADEMIA_DRIVE_FOLDER_METHOD = "rest/galleryResource/findsharedGalleryByUserId"
    const val ACADEMIA_DRIVE_ALBUM_DETAILS_METHOD = "rest/galleryImagesResource/findAllImagesByGalleryId"
}
