/*
 * Points the widget's one button at ResultsPopup. Every update builds a PendingIntent with
 * dialogType "AddWidget" and resultSport "%", and gives the same RemoteViews to all ids in
 * appWidgetIds.
 */
package eu.talnetia.racesresults;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import eu.talnetia.racesresults.popups.ResultsPopup;

/**
 * Home-screen widget: its button opens ResultsPopup in "AddWidget" mode for any sport.
 */
public class AddResultWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, ResultsPopup.class);
        intent.putExtra("dialogType", "AddWidget");
        intent.putExtra("resultSport", "%");
        // A widget click has no activity task to start in, so the popup needs a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates and
        // refreshes its extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_add);
        views.setOnClickPendingIntent(R.id.widget_add_button, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
