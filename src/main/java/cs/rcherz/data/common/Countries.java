/*
 * Holds the server's country list and lookups over it. countries() builds the list once from the
 * "countries" key, creating each entry as an empty Country, and caches it. findByCode and getNames
 * both read through that cache.
 */
package cs.rcherz.data.common;

import cs.java.callback.CSReturn;
import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;

import static cs.java.lang.CSLang.*;

public class Countries extends ServerData {

    private CSList<Country> _countries;

    public CSList<Country> countries() {
        return is(_countries) ? _countries : (_countries = createList("countries", new CSReturn<Country>() {
            @Override
            public Country invoke() {
                return new Country();
            }
        }));
    }

    public Country findByCode(String code) {
        for (Country country : countries()) {
            // The code is lowercased before matching, so "CZ" finds an entry whose id is "cz".
            if (equal(country.id(), code.toLowerCase())) {
                return country;
            }
        }
        // When nothing matches, the first country is returned instead of null.
        return countries().at(0);
    }

    public CSList<String> getNames() {
        CSList<String> list = list();
        for (Country country : countries()) {
            list.add(country.name());
        }
        return list;
    }

}
