/*
 * Competition record over the server's JSON, where most methods read or write a single key. Some
 * names differ from their keys: mail reads "email", accommodationDescription reads
 * "accomodationDescription", and defaultShootingPlace reads "shootingPlace". The location is a
 * cached CompetitionLocation built from this record. Dates are written as strings through
 * toServerDate. The club and organisation setters copy a Name's id and name into paired keys.
 */
package cs.rcherz.data.competition;

import cs.rcherz.data.main.ServerData;
import cs.rcherz.data.results.Name;

import java.util.Date;

import static cs.java.lang.CSLang.*;

public class Competition extends ServerData {

    private CompetitionLocation _location;

    public Competition() {
    }

    public Competition(Competition src) {
        // Builds on src.cloneObject() rather than on src.object(), which CompetitionLocation takes
        // as its source.
        super(src.cloneObject());
    }

    public CompetitionLocation location() {
        // Cached after the first call, so later calls return the same CompetitionLocation built
        // from this record.
        return no(_location) ? (_location = new CompetitionLocation(this)) : _location;
    }

    public String PDFScoreCards() {
        return getString("qualificationScoreCardsPdf");
    }

    public String PDFQRCodesTargets() {
        return getString("QRCodesTargetsPDF");
    }

    public String PDFQRCodesRemote(String shootingPlaceId) {
        // Appends the shooting place as a query parameter to the stored URL, with no encoding: a
        // stored "...pdf?x=1" with id "7" becomes "...pdf?x=1&shootingPlaceId=7".
        return getString("QRCodesRemotePDF") + "&shootingPlaceId=" + shootingPlaceId;
    }

    public String PDFResults() {
        return getString("resultsPdf");
    }

    public String accommodationDescription() {
        return getString("accomodationDescription");
    }

    public String budgetForm() {
        return getString("budgetForm");
    }

    public void setClub(Name club) {
        // A null club leaves the stored club keys unchanged.
        if (no(club)) {
            return;
        }
        put("clubId", club.id());
        put("clubName", club.name());
    }

    public String clubId() {
        return getString("clubId");
    }

    public String clubName() {
        return getString("clubName");
    }

    public String mail() {
        return getString("email");
    }

    public void setMail(String mail) {
        put("email", mail);
    }

    public String entryFeesDescription() {
        return getString("entryFeesDescription");
    }

    public String finalEntry() {
        return getString("finalEntry");
    }

    public String finalReservations() {
        return getString("finalReservations");
    }

    public void setFinishDate(Date date) {
        // Stored as the string returned by toServerDate; finishDate() returns that string
        // unparsed.
        put("finishDate", toServerDate(date));
    }

    public String finishDate() {
        return getString("finishDate");
    }

    public void setGradeId(String gradeId) {
        put("gradeId", gradeId);
    }

    public String gradeId() {
        return getString("gradeId");
    }

    public String image() {
        // Prefers the logo URL and falls back to the icon URL when set() rejects the logo.
        return set(logoUrl()) ? logoUrl() : iconUrl();
    }

    public String iconUrl() {
        return getString("iconUrl");
    }

    public String logoUrl() {
        String url = getString("logoUrl");
        return !url.contains("https") ? url.replace("http", "https") : url;
    }

    public String id() {
        return getString("id");
    }

    public void setName(String name) {
        put("name", name);
    }

    public String name() {
        return getString("name");
    }

    public String notes() {
        return getString("notes");
    }

    public void setOrganisation(Name organisation) {
        // Unlike setClub, this has no null check, so organisation must be non-null.
        put("organisationId", organisation.id());
        put("organisationName", organisation.name());
    }

    public String organisationId() {
        return getString("organisationId");
    }

    public String organisationName() {
        return getString("organisationName");
    }

    public String participantsCount() {
        return getString("participantsCount");
    }

    public String phone() {
        return getString("phone");
    }

    public String preliminaryEntry() {
        return getString("preliminaryEntry");
    }

    public String program() {
        return getString("program");
    }

    public String reservations() {
        return getString("reservations");
    }

    public String defaultShootingPlace() {
        return getString("shootingPlace");
    }

    public void setStartDate(Date date) {
        put("startDate", toServerDate(date));
    }

    public String startDate() {
        return getString("startDate");
    }

    public String terms() {
        return getString("terms");
    }

    public String transportationForm() {
        return getString("transportationForm");
    }

    public String url() {
        return getString("url");
    }

    public String webSite() {
        return getString("webSite");
    }

    public void setWebSite(String webSite) {
        put("webSite", webSite);
    }

}
