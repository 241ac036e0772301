/*
 * Holds the outcome of one sync call: a success flag, an optional new id and timestamp, and error,
 * detail and message strings, all null until set. The progress and status hooks accept values but
 * do nothing.
 */
package app.forms.sync;

import java.util.Calendar;

public class SyncResult{
    /**
     * Defaults to failure; being public, it can be read or written directly as well as through
     * isResult and setResult.
     */
    public boolean result=false;                      //Success/Fail
    private Integer newId=null;                     //If new object was inserted into database we send id of inserted object, otherwise null
    private Calendar timestamp=null;                //Timestamp of inserted object
    private String error=null;                      //Error string
    private String details=null;
    private String message=null;
    public String getError(){
        return this.error;
    }
    public String getMessage(){
        return this.message;
    }

    public  Integer getNewId(){
        return this.newId;
    }

    public boolean isResult() {
        return result;
    }

    public String getDetails() {
        return this.details;
    }

    public void setError(String error){
        this.error=error;
    }

    public void setMessage(final String message) {
        this.message=message;
    }

    public void setNewId(Integer newId) {
        this.newId = newId;
    }

    public void setResult(boolean result){
        this.result=result;
    }

    public void setDetails(final String details) {
        this.details=details;
    }

    public void setTimestamp(Calendar timestamp){
        this.timestamp=timestamp;
    }

    @Override
    public String toString(){
        // Only result, newId, timestamp and error appear; details and message are left out, and
        // error is printed even when null, so result true with newId 5 gives "result=true,
        // newId=5, error=null".
        String output="result="+this.result;
        if(this.newId!=null)
            output+=", newId="+this.newId.toString();
        if(this.timestamp!=null)
            output+=", timestamp="+this.timestamp.toString();
        output+=", error="+this.error;
        return output;
    }

    /**
     * Progress values are accepted and discarded, as are status strings in reportStatus.
     */
    public void reportProgress(Double progress){
        // no-op
    }

    public void reportStatus(final String status){
        // no-op
    }
}
