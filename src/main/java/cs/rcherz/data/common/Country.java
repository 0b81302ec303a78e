/*
 * Country entry stored under the "code" and "name" keys, with the code serving as its id. The
 * two-argument constructor fills both keys, and the empty one leaves them for later loading.
 */
package cs.rcherz.data.common;

import cs.java.lang.CSID;
import cs.java.lang.CSName;
import cs.rcherz.data.main.ServerData;

public class Country extends ServerData implements CSID, CSName {

    public Country() {
    }

    public Country(String code, String name) {
        put("code", code);
        put("name", name);
    }

    @Override
    public String id() {
        return getString("code");
    }

    @Override
    public String name() {
        return getString("name");
    }

}
