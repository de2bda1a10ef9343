/*
 * Foreground notification for the non-minimum-priority case, which can show an empty status icon
 * instead of the zone icon.
 */
package mobi.talbevik.swipepad.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

class TopNotification
extends Notification {
   boolean emptyIcon = false;

   public TopNotification(int icon, CharSequence tickerText, boolean emptyIcon) {
      super(icon, tickerText, Long.MAX_VALUE);
      this.emptyIcon = emptyIcon;
   }

   /**
    * when is zeroed while the platform builds the layout; below API 14 it is then set to
    * Long.MIN_VALUE from API 9 on and to Long.MAX_VALUE before that.
    */
   @Override
   public void setLatestEventInfo(Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent) {
      this.when = 0;
      super.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         this.when = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Long.MIN_VALUE : Long.MAX_VALUE;
      }

      if (emptyIcon) {
         this.icon = R.drawable.ic_stat_empty;
      }

   }
}
