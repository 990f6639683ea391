/*
 * register() binds each handler below to its action name on the server. Each handler builds an
 * Xml.El result from Referential data, the call's headers or the Store. The survey and push
 * actions first require that the userId header names an account holding the gatewayId header's
 * gateway. Answering or cancelling a survey adds it to the setup's closedSurveys, which hides it
 * from later GetCampaigns calls. Push registrations live only in this object's maps, keyed by
 * guid, so CreateOrUpdateDeviceRegistration needs a guid returned by an earlier IdentifyNewDevice
 * on the same instance.
 */
package com.drarefen.stubs.servers.middleware;

import com.drarefen.stubs.servers.Referential;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The utility2/, cozytouch/ and notification/ actions of the middleware stand-in: maintenance and
 * version checks, countries, cities, help links, organisations, satisfaction surveys and push
 * registrations of the phones.
 */
final class UtilityActions {

    /** The brands the organisations give support for. */
    private static final List<String> BRANDS = List.of("Atlantic", "Thermor", "Sauter");

    /** A survey of the campaign: id, subject, question, type, answers (id, text), event. */
    private record Survey(int id, String subject, String value, String type, List<String[]> answers, String event) {
    }

    private static final int CAMPAIGN_ID = 1;

    /** The satisfaction campaign: a comfort question and a rating after a temperature change. */
    private static final List<Survey> SURVEYS = List.of(
            new Survey(1, "Comfort", "How comfortable is your home today?", "RadioButtons",
                    List.of(new String[]{"1", "Too cold"}, new String[]{"2", "Comfortable"}, new String[]{"3", "Too warm"}),
                    "ComfortLevel"),
            new Survey(2, "Temperature", "How satisfied are you with the temperature you set?", "Slider",
                    List.of(new String[]{"11", "1"}, new String[]{"12", "2"}, new String[]{"13", "3"},
                            new String[]{"14", "4"}, new String[]{"15", "5"}),
                    "TemperatureChange"));

    /** Push registrations by phone guid: platformDeviceId, azureId, brand, platform, and tags. */
    private final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
    private final Map<String, Map<String, Boolean>> registrationTags = new LinkedHashMap<>();

    private final MiddlewareServer server;
    private final Store store;

    UtilityActions(MiddlewareServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.action("utility2/", "IsServerInMaintenance", call -> new Xml.El("IsServerInMaintenanceResult")
                .add("inMaintenance", server.isInMaintenance()));
        server.action("utility2/", "IsAppVersionCompatible", this::isAppVersionCompatible);
        server.action("utility2/", "GetAllCountries", this::allCountries);
        server.action("utility2/", "GetCitiesByPostalCode", this::citiesByPostalCode);
        server.action("utility2/", "GetCitiesByName", this::citiesByName);
        server.action("utility2/", "GetLink", this::link);
        server.action("utility2/", "GetLinks", this::links);
        server.action("utility2/", "GetOrganizations", this::organizations);
        server.action("cozytouch/", "GetCampaigns", this::campaigns);
        server.action("cozytouch/", "SetSurveyAnswer", this::answerSurvey);
        server.action("cozytouch/", "CancelSurveyRequest", this::cancelSurvey);
        server.action("notification/", "IdentifyNewDevice", this::identifyNewDevice);
        server.action("notification/", "CreateOrUpdateDeviceRegistration", this::registerDevice);
    }

    // region :: Start-up checks
    private Xml.El isAppVersionCompatible(SoapCall call) throws MiddlewareFault {
        long version = call.longValue("appVersion", -1);
        if (version < 0) throw MiddlewareFault.invalid("appVersion");
        return new Xml.El("IsAppVersionCompatibleResult").add("isCompatible", version >= server.getMinimumAppVersion());
    }
    // endregion

    // region :: Countries and cities
    private Xml.El allCountries(SoapCall call) {
        Locale locale = call.locale();
        List<Xml.El> countries = new ArrayList<>();
        for (Referential.Country country : Referential.COUNTRIES) {
            List<Xml.El> zones = new ArrayList<>();
            for (String zone : country.timeZones()) {
                String january = Referential.offset(zone, 1, 1);
                zones.add(new Xml.El("GAMTimeZone")
                        .add("countryCode", country.code())
                        .add("gmt", "GMT" + january)
                        .add("offset1Jan", january)
                        .add("offset1Jul", Referential.offset(zone, 7, 1))
                        .add("timeZoneId", zone));
            }
            countries.add(new Xml.El("GAMCountry")
                    .add("countryCode", country.code())
                    .add("countryName", country.name(locale))
                    .add("countryId", country.id())
                    .add("currency", country.currency())
                    .add("phonePrefix", country.phonePrefix())
                    .list("timeZones", zones)
                    .add(new Xml.El("authorizedFunctions")
                            .add("IsDeviceWifiAuthorized", country.wifiAuthorized())
                            .add("IsGeolocationActivated", true)
                            .add("IsInfoCompNecessary", country.infoCompNecessary())
                            .add("IsSearchableByPostalCode", country.searchableByPostalCode()))
                    .add(new Xml.El("postalCodeInfos")
                            .add("Example", country.postalCodeExample())
                            .add("Keyboard", country.numericPostalCode() ? "Numeric" : "Classic")
                            .add("Prefix", country.postalCodePrefix())
                            .add("Regex", "^" + country.postalCodeRegex() + "$")));
        }
        return new Xml.El("GetAllCountriesResult").list("countries", countries);
    }

    private static Xml.El cities(String action, List<Referential.City> cities) {
        List<Xml.El> items = new ArrayList<>();
        for (Referential.City city : cities) {
            items.add(new Xml.El("GAMCity")
                    .add("countryCode", city.countryCode())
                    .add(new Xml.El("gpsCoordinate").add("latitude", city.latitude()).add("longitude", city.longitude()))
                    .add("placeName", city.name())
                    .add("postalCode", city.postalCode())
                    .add("state", city.state()));
        }
        return new Xml.El(action + "Result").list("cities", items);
    }

    private static MiddlewareFault noCity(String what) {
        return new MiddlewareFault(MiddlewareFault.NO_CITY_FOUND, "Location_NoCityFounded", "No city for " + what);
    }

    private Xml.El citiesByPostalCode(SoapCall call) throws MiddlewareFault {
        String countryCode = call.text("countryCode");
        String postalCode = call.require("postalCode");
        if (countryCode != null && !countryCode.isEmpty()) {
            Referential.Country country = Referential.country(countryCode);
            if (country == null) {
                throw new MiddlewareFault(MiddlewareFault.UNKNOWN_COUNTRY, "Location_UnknownCountry", "Unknown country " + countryCode);
            }
            if (!country.acceptsPostalCode(postalCode)) {
                throw new MiddlewareFault(MiddlewareFault.POSTAL_CODE_WRONG_FORMAT, "Location_PostalCode_WrongFormat",
                        "A postal code of " + country.name(call.locale()) + " looks like " + country.postalCodeExample());
            }
        }
        List<Referential.City> cities = Referential.citiesByPostalCode(countryCode, postalCode);
        if (cities.isEmpty()) throw noCity(postalCode);
        return cities("GetCitiesByPostalCode", cities);
    }

    private Xml.El citiesByName(SoapCall call) throws MiddlewareFault {
        String name = call.require("name");
        List<Referential.City> cities = Referential.citiesByName(call.text("countryCode"), name);
        if (cities.isEmpty()) throw noCity(name);
        return cities("GetCitiesByName", cities);
    }
    // endregion

    // region :: Links and organisations
    /** The help page of a link type, on the brand's site in the language of the request. */
    private static Xml.El link(String elementName, String type, SoapCall call) throws MiddlewareFault {
        String page;
        String description;
        switch (type) {
            case "FAQCreation" -> {
                page = "account-creation";
                description = "Questions about creating an account";
            }
            case "FAQConnexion" -> {
                page = "connection";
                description = "Questions about connecting to your account";
            }
            case "FAQAssistance" -> {
                page = "assistance";
                description = "Help and assistance";
            }
            default -> throw MiddlewareFault.invalid("linkType");
        }
        String url = "https://www." + call.brand().toLowerCase(Locale.ROOT) + ".example/" + call.locale().getLanguage()
                + "/faq/" + page;
        return new Xml.El(elementName).add("name", type).add("description", description).add("url", url);
    }

    private Xml.El link(SoapCall call) throws MiddlewareFault {
        return link("GetLinkResult", call.require("linkType"), call);
    }

    private Xml.El links(SoapCall call) throws MiddlewareFault {
        List<Xml.El> links = new ArrayList<>();
        for (String type : List.of("FAQCreation", "FAQConnexion", "FAQAssistance")) links.add(link("Link", type, call));
        return new Xml.El("GetLinksResult").list("links", links);
    }

    /** The support address of the brand in the country. */
    static String supportMail(String countryCode, String brand) {
        return "support-" + brand.toLowerCase(Locale.ROOT) + "@" + countryCode.toLowerCase(Locale.ROOT) + ".support.example";
    }

    /**
     * The organisation that serves the country: the group's subsidiary there, or else its
     * distributor (which sells several brands, so the user picks one); none outside the countries
     * served.
     */
    private Xml.El organizations(SoapCall call) throws MiddlewareFault {
        String code = call.require("CountryCode");
        Referential.Country country = Referential.country(code);
        List<Xml.El> organizations = new ArrayList<>();
        if (country != null) {
            List<Xml.El> supports = new ArrayList<>();
            for (String brand : country.subsidiary() ? List.of(call.brand()) : BRANDS) {
                supports.add(new Xml.El("Support").add("Brand", brand).add("Mail", supportMail(country.code(), brand)));
            }
            String name = country.name(Locale.ENGLISH) + (country.subsidiary() ? " subsidiary" : " distributor");
            organizations.add(new Xml.El("Organization")
                    .add("CountryCode", country.code())
                    .add("Name", name)
                    .add("Subsidiary", country.subsidiary())
                    .list("Supports", supports));
        }
        return new Xml.El("GetOrganizationsResult").list("Organizations", organizations);
    }
    // endregion

    // region :: Surveys
    private Xml.El campaigns(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        List<Xml.El> surveys = new ArrayList<>();
        for (Survey survey : SURVEYS) {
            if (setup.closedSurveys.contains(survey.id())) continue;
            List<Xml.El> answers = new ArrayList<>();
            for (String[] answer : survey.answers()) answers.add(new Xml.El("Answer").add("Id", answer[0]).add("Value", answer[1]));
            surveys.add(new Xml.El("Survey")
                    .add("Id", survey.id())
                    .add("Subject", survey.subject())
                    .add("Value", survey.value())
                    .add("Type", survey.type())
                    .add("PossibleAnswersNumber", 1)
                    .list("PossibleAnswers", answers)
                    .add("Event", survey.event()));
        }
        List<Xml.El> campaigns = new ArrayList<>();
        if (!surveys.isEmpty()) campaigns.add(new Xml.El("Campaign").add("Id", CAMPAIGN_ID).list("Surveys", surveys));
        return new Xml.El("GetCampaignsResult").list("Campaigns", campaigns);
    }

    private Store.Setup setup(SoapCall call) throws MiddlewareFault {
        Store.Account account = store.account(call.requireUserId());
        String gatewayId = call.requireGatewayId();
        if (!account.gateways.contains(gatewayId)) throw MiddlewareFault.gatewayNotFound(gatewayId);
        return store.setup(gatewayId);
    }

    private Survey openSurvey(SoapCall call, Store.Setup setup) throws MiddlewareFault {
        long campaignId = call.longValue("CampaignId", -1);
        long surveyId = call.longValue("SurveyId", -1);
        for (Survey survey : SURVEYS) {
            if (campaignId == CAMPAIGN_ID && survey.id() == surveyId && !setup.closedSurveys.contains(survey.id())) return survey;
        }
        throw new MiddlewareFault(MiddlewareFault.SURVEY_NOT_FOUND, "Survey_NotFound",
                "No open survey " + surveyId + " in campaign " + campaignId);
    }

    private Xml.El answerSurvey(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        Survey survey = openSurvey(call, setup);
        List<Integer> answers = new ArrayList<>();
        for (Element id : Xml.children(call.element("AnswersIds"), null)) {
            String text = id.getTextContent().trim();
            if (survey.answers().stream().noneMatch(a -> a[0].equals(text))) {
                throw new MiddlewareFault(MiddlewareFault.ANSWER_NOT_ALLOWED, "Survey_AnswerNotAllowed",
                        "Answer " + text + " is not one of survey " + survey.id());
            }
            answers.add(Integer.parseInt(text));
        }
        if (answers.isEmpty()) throw MiddlewareFault.invalid("AnswersIds");
        setup.surveyAnswers.put(survey.id(), answers);
        setup.closedSurveys.add(survey.id());
        return new Xml.El("SetSurveyAnswerResult").add("done", true);
    }

    private Xml.El cancelSurvey(SoapCall call) throws MiddlewareFault {
        Store.Setup setup = setup(call);
        setup.closedSurveys.add(openSurvey(call, setup).id());
        return new Xml.El("CancelSurveyRequestResult").add("done", true);
    }
    // endregion

    // region :: Push registrations
    private Xml.El identifyNewDevice(SoapCall call) throws MiddlewareFault {
        setup(call);
        String guid = UUID.randomUUID().toString();
        registrations.put(guid, new LinkedHashMap<>());
        registrationTags.put(guid, new LinkedHashMap<>());
        return new Xml.El("IdentifyNewDeviceResult").add("guid", guid);
    }

    private Xml.El registerDevice(SoapCall call) throws MiddlewareFault {
        setup(call);
        String guid = call.require("guid");
        Map<String, String> registration = registrations.get(guid);
        if (registration == null) throw MiddlewareFault.invalid("guid (not identified)");
        registration.put("platformDeviceId", call.require("platformDeviceId"));
        registration.putIfAbsent("azureId", UUID.randomUUID().toString());
        registration.put("brand", call.brand());
        String platform = call.headers.get("platform");
        registration.put("platform", platform == null ? "" : platform);
        Map<String, Boolean> tags = registrationTags.get(guid);
        for (Element tag : Xml.children(call.element("tags"), "Tag")) {
            tags.put(Xml.text(tag, "tag"), Boolean.parseBoolean(Xml.text(tag, "enabled")));
        }
        List<Xml.El> items = new ArrayList<>();
        for (Map.Entry<String, Boolean> tag : tags.entrySet()) {
            items.add(new Xml.El("NotificationTag").add("tag", tag.getKey()).add("enabled", tag.getValue()));
        }
        return new Xml.El("CreateOrUpdateDeviceRegistrationResult")
                .add("azureId", registration.get("azureId"))
                .add("brand", registration.get("brand"))
                .add("guid", guid)
                .add("platform", registration.get("platform"))
                .add("platformDeviceId", registration.get("platformDeviceId"))
                .list("tags", items);
    }
    // endregion
}
