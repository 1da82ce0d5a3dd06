/*
 * A process-wide store of user settings: body data, power thresholds, bike weights and
 * coefficients, list display switches, storage choice and units. It is kept as one JSON string in
 * the default SharedPreferences under the key "UserAttribs". getInstance loads it lazily and falls
 * back to defaults when the string is missing or cannot be parsed. Each setter changes one field,
 * then notifyChanged serializes the whole object, commits it, and notifies Observable observers
 * with the instance as the argument. The JSON mapper skips Observable's own bookkeeping fields and
 * Observer classes, so only settings are stored. Age and maximal heart rate are recomputed from
 * the stored fields on each call.
 */
package org.oscim.app;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import fields.FieldInfo;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;

import reflect.TypeCapture;

import serial.FieldExclusion;
import serial.JsonMapper;
import serial.JsonMapperBuilder;

import util.Formats;
import util.StorageLocations;

@Keep
public class UserAttribs extends Observable {
    /**
     * TAG is also the preferences key that holds the JSON.
     */
    private static final String TAG = "UserAttribs";
    // singleton instance
    private static  UserAttribs mInstance = null;

    /**
     * The default of 0 selects the male formula in getMaximalHeartRate.
     */
    private int  mGender;

    private double mUserWeight = 83.0;
    private double mFTPbike = 200.0;
    private double mFTPrun = 200.0;

    private int  mBirthday_year  = 1978;
    /**
     * The month is zero-based, as in Calendar, because it goes straight into GregorianCalendar; 10
     * means November.
     */
    private int  mBirthday_month = 10;
    private int  mBirthday_dayOfMonth = 6;

    private double mRaceBikeWeight = 7.0;
    private double mCityBikeWeight = 16.0;
    private double mMountainBikeWeight = 11.0;

    /**
     * Seconds to wait before RecordingService starts adding track points.
     */
    private double mRecordTrackDelay = 0.0;

    private boolean mTracksListSummary        = true;
    private boolean mTracksListMapAndPhoto    = true;
    private boolean mTracksListActionButtons  = true;
    private boolean mGoogleOrOpenRouteService = true;
    private boolean mDownloadToSDCard         = true;

    private boolean mIsMetric;

    // Cycling coefficients: aerodynamic drag per bike type
    private double mRaceBikeCoefficientDrag = 0.63;
    private double mCityBikeCoefficientDrag = 0.93;
    private double mMountainBikeCoefficientDrag = 0.78;
    private double mBikeFrontalArea = 0.509;


    private double mBikeLossDriveTrain = 0.03; // 3%


    // Bicycle coefficients: rolling resistance
    /*
     * Crr = 0.005   road bicycle tires          mRaceBikeCrr
     * Crr = 0.0075  city bicycle tires          mCityBikeCrr
     * Crr = 0.015   mountainbike  tires         mMountainBikeCrr
     */
    private double mRaceBikeCrr = 0.005;
    private double mCityBikeCrr = 0.0075;
    private double mMountainBikeCrr = 0.015;


    // singleton implementation, contructor is a private function
    private UserAttribs() {

        // Metric unless the default locale's country is US, GB, LR or MM; for example, a German
        // locale gives true and a US locale gives false.
        String country = java.util.Locale.getDefault().getCountry().toUpperCase();
        mIsMetric = !(    (TextUtils.equals(country, "US"))
                || (TextUtils.equals(country, "GB"))
                || (TextUtils.equals(country, "LR"))
                || (TextUtils.equals(country, "MM"))
        );
    }

    /**
     * A new mapper is built on every load and every save.
     */
    private static JsonMapper getGson() {
        final JsonMapperBuilder gsonBuilder = new JsonMapperBuilder();
        FieldExclusion exclusion = new FieldExclusion() {

            @Override
            public boolean skipField(FieldInfo f) {
                // Names are matched case-insensitively. "obs" and "changed" are
                // java.util.Observable's own fields, so observer state is never written into
                // preferences.
                return ((f.name().equalsIgnoreCase("obs")) ||
                    (f.name().equalsIgnoreCase("observers")) ||
                    (f.name().equalsIgnoreCase("changed")) ) ? true:false;
            }

            @Override
            public boolean skipClass(Class<?> clazz) {
                return TextUtils.equals("Observer", clazz.getSimpleName());
            }
        };
        gsonBuilder.excluder = gsonBuilder.excluder.withStrategy(exclusion, true, false);
        return gsonBuilder.create();
    }

    public static UserAttribs getInstance() {
        // Only the first call reads preferences; later calls return the cached instance, so
        // outside edits to the stored JSON are not re-read.
        if (mInstance == null) {

            String json = android.preference.PreferenceManager
                    .getDefaultSharedPreferences(App.context)
                    .getString(TAG, null);

            if(json == null){
                mInstance = new UserAttribs();
            }
            else{
                try{
                    Type theType = new TypeCapture<UserAttribs>() {}.type;
                    mInstance = (UserAttribs) getGson().fromJson(json, theType);
                }catch(Exception e){
                    Log.e(TAG, "exception while parsing: " + json);
                    mInstance = new UserAttribs(); // if the json file is corrupt, continue safely
                }
            }
        }
        return mInstance;
    }

    private void notifyChanged(Object data){
        // The whole object is serialized, not just the changed field. commit writes synchronously,
        // so the value is stored before observers are told.
        String json = getGson().toJson(this);

        SharedPreferences sharedPref = android.preference.PreferenceManager
                .getDefaultSharedPreferences(App.context);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TAG, json);
        editor.commit();

        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards.
        setChanged();
        notifyObservers(data);
    }

    /**
     * The age drops by one while this year's birthday is still ahead. Example: birthday day 6 of
     * month 10, checked on day 5 of month 10, 46 years later: 46 - 1 = 45.
     */
    public int getAge(){
        Calendar today = GregorianCalendar.getInstance(java.util.Locale.getDefault());
        today.setTime(new Date());

        Calendar dob = this.getBirthDay();

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // A later birth month, or the same month with a later day, means this year's birthday has
        // not come yet.
        if (dob.get(Calendar.MONTH) > today.get(Calendar.MONTH))
        {
            age--;
        }
        else if (dob.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && dob.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))
        {
            age--;
        }
        return age;
    }
    public double getBikeFrontalArea() {
        return mBikeFrontalArea;
    }

    public double getBikeLossDriveTrain() {
        return mBikeLossDriveTrain;
    }

    public Calendar getBirthDay(){
        // The stored zero-based month is passed as is.
        return new GregorianCalendar(mBirthday_year, mBirthday_month, mBirthday_dayOfMonth);
    }

    public double getCityBikeWeight() {
        return mCityBikeWeight;
    }

    /**
     * Type 1 is race, 2 is city and 3 is mountain. Any other value throws, while getCrr and
     * getWeightBike return 0 for it.
     */
    public double getCoefficientDrag(int bikeType) throws Exception{

        if(1 == bikeType){
            return mRaceBikeCoefficientDrag;
        }
        else if(2 == bikeType){
            return mCityBikeCoefficientDrag;
        }
        else if(3 == bikeType){
            return mMountainBikeCoefficientDrag;
        }

        throw new Exception("no supported");
    }

    /**
     * An unknown bike type gives 0.
     */
    public double getCrr(int bikeType) {

        if(1 == bikeType){
            return mRaceBikeCrr;
        }
        else if(2 == bikeType){
            return mCityBikeCrr;
        }
        else if(3 == bikeType){
            return mMountainBikeCrr;
        }

        return 0;
    }

    public StorageLocations.Entry getDownloadRootFile(){
        List<StorageLocations.Entry> l = StorageLocations.list();

        // Index 1, the second storage location, is used when the SD card preference is set. If the
        // list has only one entry, the index falls back to 0.
        int prefFileIdx = (mDownloadToSDCard == true) ? 1:0;
        prefFileIdx = (prefFileIdx < l.size()) ? prefFileIdx : 0;
        return l.get(prefFileIdx);
    }

    public boolean getDownloadToSDCard(){
        // With a single storage location this returns false even when the stored preference is
        // true.
        return ((1 < StorageLocations.list().size()) &&  (mDownloadToSDCard == true));
    }

    public double getFTPbike(){
        return mFTPbike;
    }

    public double getFTPrun(){
        return mFTPrun;
    }

    public int getGender(){
        return mGender;
    }

    public boolean getGoogleOrOpenRouteService(){
        return mGoogleOrOpenRouteService;
    }

    public boolean getIsMetric(){
        return mIsMetric;
    }
    
    /**
     * Gender 0 uses the first formula, 1 the second, and any other value the third. Example: male
     * aged 45 gives 209 - 0.82 × 45 = 209 - 36.9 = 172.1.
     */
    public double getMaximalHeartRate(){

        double mhr = 0;

        if(mGender == 0) {
            // Male:	mhr = 209.0 - ( 0.82 x age )
            mhr = 209.0 - ( 0.82 * getAge() );
        }
        else if( 1 == mGender) {
            // Female:	mhr = 202.0 - ( 0.55 x age )
            mhr = 202.0 - ( 0.55 * getAge() );
        }
        else {
            // Other/NA: mhr = 216.0 - ( 1.09 x age)
            mhr = 216.0 - ( 1.09 * getAge() );
        }

        return mhr;
    }

    public double getMountainBikeWeight() {
        return mMountainBikeWeight;
    }

    public double getRaceBikeWeight() {
        return mRaceBikeWeight;
    }

    public double getRecordTrackDelay(){
        return mRecordTrackDelay;
    }

    public boolean getTracksListActionButtons(){
        return mTracksListActionButtons;
    }

    public boolean getTracksListMapAndPhoto(){
        return mTracksListMapAndPhoto;
    }

    public boolean getTracksListSummary(){
        return mTracksListSummary;
    }

    public double getUserWeight() {
        return mUserWeight;
    }

    public double getWeightBike(int bikeType) {

        // Unknown types return 0 here. Each remaining type has its own branch, so the initial -1
        // is always replaced.
        if((bikeType !=1) && (bikeType !=2) && (bikeType !=3)){
            return 0;
        }

        double result = -1;

        if(1 == bikeType){
            result = mRaceBikeWeight;
        }
        else if(2 == bikeType){
            result = mCityBikeWeight;
        }
        else if(3 == bikeType){
            result = mMountainBikeWeight;
        }

        return result;
    }

    /**
     * month follows Calendar's zero-based numbering, as getBirthDay passes it on unchanged.
     */
    public void setBirthday(int year, int month, int dayOfMonth){
        mBirthday_year  = year;
        mBirthday_month = month;
        mBirthday_dayOfMonth = dayOfMonth;
        // Each setter persists the entire object immediately, so several setter calls write
        // preferences several times.
        notifyChanged(this);
    }

    public void setCityBikeWeight(double w) {
        mCityBikeWeight = w;
        notifyChanged(this);
    }

    public void setDownloadToSDCard(boolean downloadToSDCard){
        mDownloadToSDCard = downloadToSDCard;
        notifyChanged(this);
    }

    public void setFTPbike(double ftp) {
        mFTPbike = ftp;
        notifyChanged(this);
    }

    public void setFTPrun(double ftp) {
        mFTPrun = ftp;
        notifyChanged(this);
    }

    public void setGender(int gender){
        mGender = gender;
        notifyChanged(this);
    }

    public void setGoogleOrOpenRouteService(boolean googleOrOpenRouteService){
        mGoogleOrOpenRouteService = googleOrOpenRouteService;
        notifyChanged(this);
    }

    public void setIsMetric(boolean isMetric) {
        // let the formatting overrule its own locale based unit choice
        Boolean overrule = isMetric;
        // Autoboxing a primitive never yields null, so Formats.overruleIsMetric is always updated
        // along with mIsMetric.
        if (overrule != null) {
            Formats.overruleIsMetric = overrule.booleanValue();
            Log.d("Formatting", String.format("init, overruleIsMetric: %b", Formats.overruleIsMetric));
        }
        mIsMetric = isMetric;
        notifyChanged(this);
    }

    public void setMountainBikeWeight(double w) {
        mMountainBikeWeight = w;
        notifyChanged(this);
    }

    public void setRaceBikeWeight(double w) {
        mRaceBikeWeight = w;
        notifyChanged(this);
    }

    public void setRecordTrackDelay(double recordTrackDelay){
        mRecordTrackDelay = recordTrackDelay;
        notifyChanged(this);
    }

    public void setTracksListActionButtons(boolean tracksListActionButtons){
        mTracksListActionButtons = tracksListActionButtons;
        notifyChanged(this);
    }

    public void setTracksListMapAndPhoto(boolean tracksListMapAndPhoto){
        mTracksListMapAndPhoto = tracksListMapAndPhoto;
        notifyChanged(this);
    }

    public void setTracksListSummary(boolean tracksListSummary){
        mTracksListSummary = tracksListSummary;
        notifyChanged(this);
    }

    public void setUserWeight(double weight) {
        mUserWeight = weight;
        notifyChanged(this);
    }
}
