/*
 * Carries one sync operation as a value object: an Action verb and a DataType target, each with a
 * formatted string name, plus the project id and JSON payload given at construction. Form data,
 * form and id markers are filled in through setters afterwards. Equality and hashing use only the
 * action, type, project id, form record and form, so two requests that differ only in payload,
 * item lists or ids compare equal.
 */
package app.forms.sync;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;

import java.util.Date;
import java.util.List;

import org.json.JSONStringer;

import app.spray.ValnoToDetails;
import app.spray.IxdeTixRecord;
import app.forms.FormRecord;

public class SyncRequest {

    private Action action;
    private DataType type;
    private Integer projectId;
    private FormRecord formData;
    private FormTable form;
    private JSONStringer json;
    private List<ValnoToDetails> items;
    private List<IxdeTixRecord> syncItems;

    private Integer lastId;
    private Integer currentId;

    /**
     * Public counter that starts at 0 and is changed only by outside code, as no method here
     * touches it; it plays no part in equals or hashCode.
     */
    public Integer retryCount = 0;

    public SyncRequest(Action action, DataType type, JSONStringer json, Integer projectId, Date... date) {
        this.action=action;
        this.type=type;
        this.json=json;
        this.projectId = projectId;
        if(date.length >0 ){
            Date d = date[0];
        }
    }
    /**
     * Returns action from request
     *
     * @return Action
     */
    public Action getAction() {
        return this.action;
    }

    /**
     * Returns json from request
     *
     * @return JSONStringer
     */
    public JSONStringer getJson() {
        return this.json;
    }

    public FormRecord getFormData() {
        return this.formData;
    }

    public FormTable getForm() {
        return this.form;
    }

    public List<IxdeTixRecord> getSyncItems() {
        return this.syncItems;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        // Exact class match rather than instanceof, so a subclass instance never equals a
        // SyncRequest.
        if(o==null || SyncRequest.class != o.getClass()) return false;
        SyncRequest that = (SyncRequest) o;
        // Enum constants are singletons, so reference comparison is exact for action and type.
        if(this.action!=that.action) return false;
        if(this.type!=that.type) return false;
        if(this.projectId!=null ? !this.projectId.equals(that.projectId) : that.projectId!=null) return false;
        if(this.formData!=null ? !this.formData.equals(that.formData) : that.formData!=null) return false;
        // The form is compared by identity, so two distinct FormTable objects never match here
        // even if their contents agree; hashCode still calls form.hashCode, which keeps identical
        // references hashing alike.
        return this.form==that.form;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public Integer getLastId() {
        return this.lastId;
    }

    public Integer getCurrentId() {
        return this.currentId;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the same five fields that equals checks, each null
        // adding 0; with every field null the result stays 0.
        int result= action!=null ? action.hashCode() : 0;
        result=31*result+(type!=null ? type.hashCode() : 0);
        result=31*result+(projectId!=null ? projectId.hashCode() : 0);
        result=31*result+(formData!=null ? formData.hashCode() : 0);
        result=31*result+(form!=null ? form.hashCode() : 0);
        return result;
    }

    public List<ValnoToDetails> getItems() {
        return items;
    }

    /**
     * Returns data type from request
     *
     * @return DataType
     */
    public DataType getType() {
        return type;
    }

    /**
     * Action of a sync request
     */
    public enum  Action {

        INSERT("Insert"), UPDATE("Update"), GET("Get"), GETV2("GetV2"), GETNEW("GetNew"), CHECK("Check"),
        CHECKNEW("CheckNew"), DELETE("Delete"), CHECKDELETED("CheckDeleted"), CHECKALL("CheckAll");

        /**
         * Display-form name of each constant, for example GETV2 holds "GetV2"; the field is public
         * and not final.
         */
        public String formattedString;

        private Action(String formattedString) {
            this.formattedString=formattedString;
        }
    }


    /**
     * Data type of a sync request
     */
    public enum  DataType {

        PROJECT("Project"), USERLOCATION("UserLocation"), ASSETLOCATION("AssetLocation"),
        /**
         * Several names differ from their constants, for example CREDENTIALS holds "LoginV2" and
         * GEOLINE holds "GeoLineV2".
         */
        CREDENTIALS("LoginV2"), VERSIONV2("VersionV2"), LOGINLEVEL("LoginLevelV2"),
        DATADICTIONARY("DataDictionary"), LAYERS("Layers"), GEOLINE("GeoLineV2"), GEOPOLYGON("GeoPolygonV2"),
        PICTURE("Picture"), POINT("Point"), FORMS("Forms"), FORM("Form"), FORMWITHMEDIA("FormWithMedia"),
        FORMOBJECT("FormObject"), SELFPERMISSION("SelfPermission"), GROUPPERMISSIONS("GroupPermissions"),
        FORMPERMISSIONS("FormPermissions"), PROJECTPERMISSIONS("ProjectPermissions"), ICON("Icon"),
        /**
         * SPRAY_LOGGER_PROJECT shares "Project" with PROJECT, so formattedString alone cannot tell
         * these two constants apart.
         */
        SPRAY_LOGGER_PROJECT("Project"), APPLICATION("Application"),
        SPRAY_LINE("SprayLine"), SPRAY_LINE_V2("SprayLineV2"), NO_SPRAY_LINE("NoSprayLine"),
        COMMENT("Comment"), SPRAY_RAW("SprayRaw"),
        NO_SPRAY_RAW("NoSprayRaw"),WEATHER_INTERVAL("WeatherInterval"),
        TANK_MIX("TankMix");

        public String formattedString;

        private DataType(String formattedString) {
            this.formattedString = formattedString;
        }
    }

    public void setJson(JSONStringer json) {
        this.json=json;
    }


    /**
     * formData and form feed equals and hashCode, so setting them while the request is a HashSet
     * member or HashMap key leaves it filed under its old hash.
     */
    public void setFormData(FormRecord formData) {
        this.formData=formData;
    }


    public void setForm(FormTable form) {
        this.form=form;
    }

    /**
     * lastId and currentId are excluded from equals and hashCode, so changing them never alters
     * how the request compares or hashes.
     */
    public void setLastId(Integer lastId) {
        this.lastId=lastId;
    }

    public void setCurrentId(Integer currentId) {
        this.currentId =currentId;
    }

}
