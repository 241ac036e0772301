package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlero.MapItFast.MapItFastMobile;

/**
 * Last step of the list download chain (customers, target pests, rigs, booms, tank mixes,
 * chemicals): once the lists are stored, the spray logger setup is marked done, which also resumes
 * a job start that waited for the setup.
 */
public class FormUtils extends AsyncTask<Void, Integer, Boolean> {
  private String  key;
  private Context context;
  private boolean chainNext;

  public FormUtils(Context context, boolean chainNext, String key) {
    this.key = key;
    this.chainNext = chainNext;
    this.context = context;
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    return Boolean.TRUE;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (chainNext && MapItFastMobile.getAppContext() != null) {
      MapItFastMobile self = (MapItFastMobile) MapItFastMobile.getAppContext();
      if (self.valnoToDashboard != null) {
        self.valnoToDashboard.markSetupDone();
      }
    }
  }
}
