/*
 * Bridges the Android activity and the game's native library. It loads the library, declares the
 * native entry points, and exposes static methods that forward requests to the ad manager, the
 * game-service object and the consent object held by BlockPuzzleShift.instance. InitializeLibrary
 * has to succeed before any native method is called, or the JVM throws UnsatisfiedLinkError. The
 * int constants are message IDs passed to OnGameMessage. The Java wrappers check for null helpers,
 * so a missing service turns a request into a no-op.
 */
package com.torlalin.blockpuzzleshift;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.eltavan.libraryInterface.UnzipUtil;
import com.eltavan.libraryInterface.hdUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Natives
{
    /**
     * Base name of the shared object; System.loadLibrary maps it to libnative-lib.so, and the
     * manual fallbacks below build that same file name by hand.
     */
    public static final String ApplicationLibraryName = "native-lib";

    //Exist Market List
    public static final  int MarketPlace = 0;
    /**
     * MarketPlace holds the same value as Market_Google, 0.
     */
    public static final  int Market_Google = 0;
    public static final  int Market_Amazon = 1;
    public static final  int Market_SlideMe = 2;

    /**
     * Static fields initialize in textual order, so Seq is 10000 before the IDs below read it.
     * Each Seq++ hands out the current value and then advances, giving Native_OnGameBack 10000,
     * Native_GC_LogInCompleted 10001 and so on up to Native_EeaUserLogin 10010. Inserting a
     * constant in the middle renumbers every later ID and so changes the values OnGameMessage
     * receives for them.
     */
    private static int Seq = 10000;
    public static final  int Native_OnGameBack = Seq++;

    public static final  int Native_GC_LogInCompleted = Seq++;
    public static final  int Native_GC_LogInFailed = Seq++;
    public static final  int Native_GC_LogOutCompleted = Seq++;
    public static final  int Native_GC_LogOutFailed = Seq++;

    public static final  int Native_RewardAds_PlayFail = Seq++;
    public static final  int Native_RewardAds_UserCancel = Seq++;
    public static final  int Native_RewardAds_PlayCompleted = Seq++;

    public static final  int Native_Pause = Seq++;
    public static final  int Native_Resume = Seq++;

    public static final int Native_EeaUserLogin = Seq++;

    public final static String TAG = Natives.class.getSimpleName();
    private Natives() { }

    /**
     * Returns the current local date as a two-digit yy-MM-dd string. For example, Calendar.MONTH
     * index 2 becomes month 3 and DecimalFormat("00") pads it to "03", while %100 keeps only the
     * year's last two digits.
     */
    public static String GetDate()
    {
        DecimalFormat nf=new DecimalFormat("00");
        Calendar c=Calendar.getInstance();
        int year = c.get(Calendar.YEAR)%100;// %100 : 2byte(00~99)
        int month = c.get(Calendar.MONTH)+1;// 0~11, so +1
        int day = c.get(Calendar.DAY_OF_MONTH);

        String dateString = nf.format(year)+"-"+nf.format(month)+"-"+nf.format(day);

        return dateString;
    }

    /**
     * Tries three loading routes in order and returns on the first that succeeds; each failed
     * route's UnsatisfiedLinkError is caught so the next route runs.
     */
    public static void InitializeLibrary()
    {
        String java_library_dir = "";
        String CurrentLibName = "";
        try {
            System.loadLibrary(ApplicationLibraryName);
            Log.i("BlockPuzzleShift", "Load Native Library Routine 0");
            return;
        }catch (java.lang.UnsatisfiedLinkError e){
        }

        // Second route: load by absolute path from the directory the installer unpacked native
        // libraries into.
        try {
            java_library_dir = BlockPuzzleShift.instance.getApplicationInfo().nativeLibraryDir;
            String lib_path = java_library_dir + "/lib" + ApplicationLibraryName+".so";
            System.load(lib_path);
            Log.i("BlockPuzzleShift", "Load Native Library Routine 1  " + lib_path);
            return;
        }catch (java.lang.UnsatisfiedLinkError e){
        }

        // Third route: copy the library out of the APK itself, from entry
        // lib/<CPU_ABI>/libnative-lib.so, into the app's private files directory, then load that
        // copy.
        ApplicationInfo appInfo = BlockPuzzleShift.instance.getApplicationInfo();
        String FilesDirectory = BlockPuzzleShift.instance.getFilesDir().toString();

        java_library_dir = "lib/" + Build.CPU_ABI + "/lib" + ApplicationLibraryName + ".so";
        CurrentLibName = "lib" + ApplicationLibraryName;
        String OldLibName = "lib" + ApplicationLibraryName;
        try {
            // The version code goes into the copied file name so that an update extracts a fresh
            // copy; for versionCode 15 the current name is libnative-lib15.so and the old one is
            // libnative-lib14.so.
            PackageInfo pacInfo = BlockPuzzleShift.instance.getPackageManager().getPackageInfo(BlockPuzzleShift.instance.getPackageName(), 0);
            CurrentLibName = CurrentLibName + pacInfo.versionCode + ".so";
            OldLibName = OldLibName + (pacInfo.versionCode-1) + ".so";
        } catch (PackageManager.NameNotFoundException e){
            // Without package info both names are libnative-lib.so, so the delete below removes
            // the current copy and extraction runs again.
            CurrentLibName = CurrentLibName + ".so";
            OldLibName = OldLibName + ".so";
        }

        //Remove Old Library Files
        String OldNativeLibPath = FilesDirectory + File.separator + OldLibName;
        // Only the copy named for the immediately preceding version code is removed; copies from
        // earlier versions stay in the files directory. File.delete returns false, without
        // throwing, when the file is absent.
        new File(OldNativeLibPath).delete();

        String CurrentLibPath = FilesDirectory + File.separator + CurrentLibName;
        boolean bUnzipDownloadsLibrary = false;
        // Extraction is skipped when a copy for this version code already exists from an earlier
        // launch.
        if((new File(CurrentLibPath).exists()) == false)
        {
            bUnzipDownloadsLibrary = true;
        }

        // An IOException from extraction is caught and ends the method with no library loaded.
        try {
            if (bUnzipDownloadsLibrary)
            {
                UnzipUtil.extractFile(appInfo.sourceDir, java_library_dir, FilesDirectory, CurrentLibName);
            }
            System.load(CurrentLibPath);
            Log.i("BlockPuzzleShift", "Load Native Library Routine 2  " + java_library_dir);
            return;
        }catch (IOException e){
        }
    }

    /**
     * Entry points implemented in the loaded library, each taking an AssetManager argument.
     * hdSurfaceView calls all of them on the GL thread and passes the application context's
     * assets.
     */
    public static native void  OnGameInitialize(Context appContext, int surfaceWidth, int surfaceHeight, int bannerheight, String filespath, int gameVersion, AssetManager mgr);
    public static native void  OnGameUpdate(AssetManager mgr);
    public static native void OnGameMessage(int nMessage, int param_1, int param_2, AssetManager mgr);
    public static native void  OnGameTouchEvent(int nTouchID, int nTouchMode, float fX, float fY, AssetManager mgr);
    public static native void  OnSurfaceChanged(int surfaceWidth, int surfaceHeight, int bannerheight, AssetManager mgr);
    public static native void    OnReloadOpenglObjects(AssetManager mgr);

    public static void OnGameDestroy()
    {
        hdUtil.DestroyApplication(BlockPuzzleShift.instance);
    }

    //Review Page
    public static void OnConnectReviewPage()
    {
        try {
            // Opens this app's store listing through the market: scheme. Any exception, such as no
            // activity handling that scheme, is swallowed, so the call becomes a no-op.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torlalin.blockpuzzleshift"));
            BlockPuzzleShift.instance.startActivity(viewIntent);
        }
        catch (Exception e) {
        }
    }

    //AD
    public static void OnShowBarAD()
    {
        GBAdManager.instance.ShowBannerAds();
    }

    public static void OnHideBarAD()
    {
        GBAdManager.instance.HideBannerAds();
    }

    public static void OnShowInterstitialAD()
    {
        GBAdManager.instance.ShowInterstitialAds();
    }

    /**
     * Reports reward-ad readiness as 1 or 0 instead of a boolean.
     */
    public static int IsReadyRewardAd()
    {

        if (GBAdManager.instance.IsReadyRewardAds())
        {
            return  1;
        }
        return  0;
    }

    public static int OnShowRewardAD()
    {
        // Mirrors the boolean from ShowRewardAds as 1 for true and 0 for false.
        if (GBAdManager.instance.ShowRewardAds())
        {
            return  1;
        }
        return  0;
    }

    public static void OnLoadAds()
    {
        GBAdManager.instance.LoadAds();
    }

    //GameServiceAPI
    public static void RequestLogIn()
    {
        // The game-service object may be null; each request below checks for that and silently
        // drops the call.
        if (BlockPuzzleShift.instance.m_gameCenter != null)
            BlockPuzzleShift.instance.m_gameCenter.RequestLogIn();
    }

    public static void RequestLogOut()
    {
        if (BlockPuzzleShift.instance.m_gameCenter != null)
            BlockPuzzleShift.instance.m_gameCenter.RequestLogOut();
    }

    public static void RequestShowAchievement()
    {
        if (BlockPuzzleShift.instance.m_gameCenter != null)
            BlockPuzzleShift.instance.m_gameCenter.RequestShowAchievement();
    }

    public static void RequestAchievementUnLock(int nAchievementIndex)
    {
        if (BlockPuzzleShift.instance.m_gameCenter != null)
        {
            BlockPuzzleShift.instance.m_gameCenter.RequestAchievementUnLock(nAchievementIndex);
        }
    }

    public static void RequestShowLeaderBoard(int nLeaderBoardIndex)
    {
        if (BlockPuzzleShift.instance.m_gameCenter != null)
        {
            BlockPuzzleShift.instance.m_gameCenter.RequestShowLeaderBoard(nLeaderBoardIndex);
        }
    }

    public static void RequestLeaderBoardSubmitScore(int nLeaderBoardIndex, int nScore)
    {
        if (BlockPuzzleShift.instance.m_gameCenter != null)
        {
            BlockPuzzleShift.instance.m_gameCenter.RequestLeaderBoardSubmitScore(nLeaderBoardIndex, nScore);
        }
    }

    public static void OnShowChangeConsentPopup()
    {
        // The same null guard applies to the consent object.
        if (BlockPuzzleShift.instance.m_gbConsent != null)
        {
            BlockPuzzleShift.instance.m_gbConsent.DisplayConsentForm(false);
        }
    }

    public static void OnConsentInfoUpdate()
    {
        if (BlockPuzzleShift.instance.m_gbConsent != null)
        {
            BlockPuzzleShift.instance.m_gbConsent.ConsentInfoUpdate();
        }
    }
}
