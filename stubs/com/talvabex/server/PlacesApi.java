// Part of the stand-in for the app's backend (see LocalServer): countries, states, cities and the
// per-country configuration (onboarding screens, pickers and the background city/state sync).
package com.talvabex.server;

import static com.talvabex.server.LocalServer.route;

import com.talvabex.server.LocalServer.Fail;
import com.talvabex.server.LocalServer.Req;
import com.talvabex.server.LocalServer.Style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlacesApi {
    private PlacesApi() { }

    static void register() {
        route("get_all_countries", Style.TYPE, PlacesApi::countries);
        route("get_all_states", Style.TYPE, PlacesApi::states);
        route("get_associated_cities", Style.TYPE, PlacesApi::cities);
        route("get_cities_and_states", Style.TYPE, PlacesApi::citiesByState);
        route("get_state", Style.TYPE, PlacesApi::stateOfCity);
        route("get_configuration_data", Style.TYPE, PlacesApi::configuration);
    }

    private static Data d() { return LocalServer.data; }

    /** {"type":"OK","payload":{"<id>":"<name>"}} */
    private static Object countries(Req req) {
        Map<String, Object> payload = new LinkedHashMap<>();
        for (Object o : d().countries) payload.put(Json.str(Json.map(o).get("id")), Json.map(o).get("name"));
        return Json.obj("type", "OK", "payload", payload);
    }

    /** States of the country sent (query countryId from the URL template, or form countryId); all when none. */
    private static Object states(Req req) {
        String country = req.p("countryId");
        if (!country.isEmpty() && !country.equals("0")) Data.found(Data.byId(d().countries, country), "Country", country);
        List<Object> payload = new ArrayList<>();
        for (Object o : d().states) {
            Map<String, Object> s = Json.map(o);
            if (country.isEmpty() || country.equals("0") || country.equals(s.get("countryId"))) payload.add(Json.obj("id", s.get("id"), "name", s.get("name")));
        }
        return Json.obj("type", "OK", "payload", payload);
    }

    /** The cities of state_id. */
    private static Object cities(Req req) {
        String state = req.need("state_id");
        Data.found(Data.byId(d().states, state), "State", state);
        return Json.obj("type", "OK", "payload", citiesOf(state));
    }

    static List<Object> citiesOf(String state) {
        List<Object> out = new ArrayList<>();
        for (Object o : d().cities) {
            Map<String, Object> c = Json.map(o);
            if (state.equals(c.get("stateId"))) out.add(Json.obj("id", c.get("id"), "name", c.get("name")));
        }
        return out;
    }

    /** {"type":"ok","payload":{"<stateId>":[{"id","name"}]}} for the country sent, all when none. */
    private static Object citiesByState(Req req) {
        String country = req.p("countryId");
        Map<String, Object> payload = new LinkedHashMap<>();
        for (Object o : d().states) {
            Map<String, Object> s = Json.map(o);
            if (country.isEmpty() || country.equals("0") || country.equals(s.get("countryId"))) payload.put(Json.str(s.get("id")), citiesOf(Json.str(s.get("id"))));
        }
        return Json.obj("type", "ok", "payload", payload);
    }

    /** Bare {"city_name","state_name","state_id"} of city_id. */
    private static Object stateOfCity(Req req) {
        String city = req.need("city_id");
        Map<String, Object> c = Data.found(Data.byId(d().cities, city), "City", city);
        Map<String, Object> s = Data.byId(d().states, c.get("stateId"));
        return Json.obj("city_name", c.get("name"), "state_name", s.get("name"), "state_id", s.get("id"));
    }

    /** The functionalities JSON of countryId (kept by the app verbatim). */
    private static Object configuration(Req req) {
        String country = req.need("countryId");
        Map<String, Object> c = Data.byId(d().countries, country);
        if (c == null) throw new Fail(104, "Country " + country + " not served");
        return c.get("config");
    }
}
