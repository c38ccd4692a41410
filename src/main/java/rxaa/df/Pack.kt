/*
 * Gathers app-wide helpers built on the shared application context in df.appContext. They restart
 * the app through a delayed alarm, produce a cached device identifier, keep an IMEI-like value in
 * a data file, launch an APK installer and read this package's info. restartAPP dereferences the
 * context with !! and so needs it to be set. The other members use safe calls or catch the
 * failure.
 */
package rxaa.df

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import java.io.File

object Pack {

     fun restartAPP()
     {
         //获取启动当前页面的 const intent;
         val packageManager = df.appContext!!.packageManager
         // getLaunchIntentForPackage returns the app's launcher intent, and the PendingIntent
         // wraps it so the alarm can start it after this process is gone.
         val intent = packageManager.getLaunchIntentForPackage(df.appContext!!.packageName)
         //获取 PendingIntent
         val restartIntent = PendingIntent.getActivity(
                 df.appContext!!.applicationContext, 0, intent,
                 PendingIntent.FLAG_ONE_SHOT);
         //获取AlarmManager系统服务
         val mgr = df.appContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
         //设置 AlarmManager 将在 50 毫秒毫秒钟以后重启应用程序
         mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, restartIntent);
         //结束程序
         Process.killProcess(Process.myPid());
     }


     /**
      * Holds the identifier for the life of the process; getDeviceID fills it once and returns the
      * cached value after that.
      */
     private var deviceId: String? = null


     /**
      *  根据android_id生成的
      *
      * android_id为空或为 9774d56d682e549c 时改用TelephonyManager的deviceId，
      * 仍为空或出错时使用 Build.SERIAL
      */
     @JvmStatic
     @SuppressLint("MissingPermission")
     fun getDeviceID(): String {

         // The lookups run only while the cache is null, and each fallback runs only when the step
         // before gave null or the listed constant.
         if (deviceId.isNull()) {
             try {
                 deviceId = Settings.Secure.getString(df.appContext!!.contentResolver,
                         Settings.Secure.ANDROID_ID)
                 if (deviceId.isNull() || "9774d56d682e549c" == deviceId) {
                     val tm = df.appContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                     deviceId = tm.deviceId
                     if (deviceId.isNull()) {
                         deviceId = Build.SERIAL
                     }
                 }
             } catch (t: Throwable) {
                 // Any throw lands here and falls back to Build.SERIAL, including a null context
                 // or a SecurityException from reading the device ID without phone-state
                 // permission.
                 deviceId = Build.SERIAL
             }
         }
         // The assertion relies on Build.SERIAL being non-null whenever the other sources failed.
         return deviceId!!;
     }

     /**
      * 获取imei，首次获取后保存到数据文件 imei.xt，之后从该文件读取
      * 获取到的imei为空时保存 bbbbbbbbbbbb
      */
     @SuppressLint("MissingPermission")
     fun getIMEI(context: Context): String {
         val fileName = "imei.xt"
         var imei = "aaaaaaaaa"
         // The file is written only once, so later calls skip the lookup and the value stays fixed
         // after the first run.
         if (!FileUtil.isExistDataFile(fileName)) {
             // If the lookup throws, imei keeps its initial placeholder, and that placeholder is
             // then saved as is.
             try {
                 val tm = df.appContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                 imei = tm.deviceId
             } catch (e: Exception) {
                 e.printStackTrace()
             }

             // An empty ID is replaced by a second placeholder, so the saved value is never empty.
             if ((imei == null) || (imei.length == 0)) {
                 imei = "bbbbbbbbbbbb"
             }
             FileUtil.saveDataToFile(imei, fileName)
         }

         // Both the first-run path and later calls return what was read back from the file, so
         // they give the same stored form.
         var s = FileUtil.loadDataFromFile(fileName)
         return s
     }


     @JvmStatic
     fun installApp(cont:Context?,app: String) {
         installApp(cont,File(app))
     }

    

     @JvmStatic
     fun installApp(cont:Context?,app: File) {
         var uri = Uri.fromFile(app);
         var intent = Intent(Intent.ACTION_VIEW);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.setDataAndType(uri, "application/vnd.android.package-archive");
         cont?.startActivity(intent);
     }

     @JvmStatic
     fun isAppInstalled(packagename: String): Boolean {
         var packageInfo: PackageInfo? = null

         // getPackageInfo throws NameNotFoundException for an unknown package, which is logged and
         // leaves packageInfo null, so the result is false; a null context also gives false.
         try {
             val packageManager = df.appContext?.packageManager
             if (packageManager != null) {
                 packageInfo = packageManager.getPackageInfo(packagename, 0)
             }
         } catch (e: Throwable) {
             df.logException(e)
         }

         return packageInfo != null
     }

     @JvmStatic
     val versionCode: Int
         get() {
             try {
                 // If appContext is null the safe-call chain short-circuits to 0, and lookup
                 // exceptions are logged and also give 0.
                 return df.appContext?.packageManager?.getPackageInfo(df.appContext?.packageName ?: "", 0)?.versionCode ?: 0
             } catch (e: Throwable) {
                 df.logException(e)
             }
             return 0;
         }

     @JvmStatic
     val versionName: String
         get() {
             try {
                 // This works like versionCode, but a null context or a failure gives an empty
                 // string.
                 return df.appContext?.packageManager?.getPackageInfo(df.appContext?.packageName ?: "", 0)?.versionName ?: ""
             } catch (e: Throwable) {
                 df.logException(e)
             }
             return "";
         }

 }
