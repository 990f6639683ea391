/*
 * Names of the SOAP actions the middleware offers, covering server checks, accounts, places,
 * devices and gateways, setup, campaigns and surveys, consumption and pricing, fuel oil tanks,
 * cities and countries, links and support mail. As in any interface, the constants are implicitly
 * public static final and hold only the action names as plain strings.
 */
package com.drarefen.atlantic.middleware;

public interface SoapMethods {

    String IS_SERVER_IN_MAINTENANCE = "IsServerInMaintenance";
    String IS_APP_VERSION_COMPATIBLE = "IsAppVersionCompatible";
    String ADD_PLACE = "AddPlace";
    String REMOVE_PLACE="RemovePlace";
    String ADD_DEVICE = "AddDevice";
    String REMOVE_ACCOUNT = "RemoveAccount";
    String CREATE_ACCOUNT = "CreateAccount";
    String REMOVE_DEVICE = "RemoveDevice";
    String ATTACH_GATEWAY = "AttachGateway";
    String DETACH_GATEWAY="DetachGateway";
    String GET_SETUP = "GetSetup";
    String UPDATE_SETUP_DATA="UpdateSetupData";
    String CHECK_PASSWORD = "CheckPassword";
    String CHECK_USER_ID="CheckUserId";
    String GET_CAMPAIGNS ="GetCampaigns";
    String CANCEL_SURVEY_REQUEST="CancelSurveyRequest";
    String EXECUTE_COMMANDS="ExecuteCommands";
    String GET_FUEL_OIL_TANK_FILLING_RATE = "GetFuelOilTankFillingRate";
    String GET_NEW_EMAIL_CONFIRMATION = "GetNewEmailConfirmation";
    String RESET_FUEL_OIL_TANK_FILLING_VALUE = "ResetFuelOilTankFillingValue";
    String GET_ALL_ROOMS_CONSUMPTIONS = "GetAllRoomsConsumptions";
    String GET_TOTAL_ELECTRIC_ENERGY_CONSUMPTION = "GetTotalElectricEnergyConsumption";
    String GET_ALL_COUNTRIES = "GetAllCountries";
    String GET_CITIES_BY_POSTAL_CODE = "GetCitiesByPostalCode";
    String GET_CITIES_BY_NAME = "GetCitiesByName";
    String UPDATE_ACCOUNT = "UpdateAccount";
    String SEND_SUPPORT_EMAIL = "SendSupportEmail";
    String IS_SYNCHRONIZED = "IsSynchronized";
    String CREATE_OR_UPDATE_DEVICE_REGISTRATION = "CreateOrUpdateDeviceRegistration";
    String SET_NUMBER_OF_PERSONS = "SetNumberOfPersons";
    String GET_LINK = "GetLink";
    String GET_PRODUCTS_NAMES="GetProductsNames";
    String UPDATE_ACCOUNT_EMAIL = "UpdateAccountEmail";
    /**
     * The string here is "MigrationAccount", which differs from the constant name; code that needs
     * the action text must use the value, not the name.
     */
    String MIGRATE_ACCOUNT = "MigrationAccount";
    String SET_FUEL_OIL_TANK_CAPACITY="SetFuelOilTankCapacity";
    String INIT_DEVICE = "InitDevice";
    String UPDATE_DEVICE = "UpdateDevice";
    String GET_CONSUMPTIONS = "GetConsumptions";
    String FORGOT_ACCOUNT_LOGIN="ForgotAccountLogin";
    String IDENTIFY_NEW_DEVICE="IdentifyNewDevice";
    String GET_PRICINGS="GetPricings";
    String GET_DEFAULT_PRICINGS="GetDefaultPricings";
    String GET_ACCOUNT = "GetAccount";
    String PROCESS_GEOLOC_CHANGE="ProcessGeolocChange";
    String GET_LINKS = "GetLinks";
    /**
     * Holds "ResetAccountPassword", which differs from the constant name.
     */
    String RESET_PASSWORD = "ResetAccountPassword";
    String GET_ASSISTED_TIME_PROGRAM_RESPONSES = "GetAssistedTimeProgramResponses";
    String SET_ASSISTED_TIME_PROGRAM_RESPONSES = "SetAssistedTimeProgramResponses";
    String SET_SURVEY_ANSWER = "SetSurveyAnswer";
    String SET_PRICINGS = "SetPricings";
    String GET_ORGANIZATIONS = "GetOrganizations";


}
