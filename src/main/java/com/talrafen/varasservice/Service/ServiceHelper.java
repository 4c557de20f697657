/*
 * Each public method builds its request from the shared service returned by api() and passes it to
 * send(). send() runs the request on an io thread and calls the observer on the main thread. Every
 * reply class pairs the string error with a typed result that is parsed from the reply JSON. The
 * Disposable goes only to the observer's onSubscribe, so stopping a request is left to the
 * observer.
 */
package com.talrafen.varasservice.Service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrafen.commontools.WebServiceTools.WebServiceTools;
import com.talrafen.varasservice.Application.VarasApplication;
import com.talrafen.varasservice.Model.AboutInfo;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.DriverProfile;
import com.talrafen.varasservice.Model.GalleryPic;
import com.talrafen.varasservice.Model.MapPoint;
import com.talrafen.varasservice.Model.Message;
import com.talrafen.varasservice.Model.News;
import com.talrafen.varasservice.Model.PackageData;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.Model.Trip;
import com.talrafen.varasservice.R;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app's calls to its server. Each call sends one request and delivers the parsed reply to the
 * observer on the main thread. A reply's error is "0" on success, else a code the callers compare.
 */
public class ServiceHelper {

    /**
     * result is a plain string whose meaning depends on the endpoint, such as the payment address
     * returned by getPackageInfo.
     */
    public static class StringResult {
        public String error;
        public String result;
    }

    public static class ParentProfileResult {
        public String error;
        public ParentProfile result;
    }

    /**
     * An array, not a List, which matches the MapPoint[].class passed when the service is built.
     */
    public static class PointResult {
        public String error;
        public MapPoint[] result;
    }

    public static class TripResult {
        public String error;
        public List<Trip> result;
    }

    public static class GetNewsResult {
        public String error;
        public List<News> result;
    }

    public static class GetMessagesResult {
        public String error;
        public List<Message> result;
    }

    public static class PackageResult {
        public String error;
        public List<PackageData> result;
    }

    public static class AboutUsResult {
        public String error;
        public AboutInfo result;
    }

    public static class DriverResult {
        public String error;
        public DriverProfile result;
    }

    public static class GalleryResult {
        public String error;
        public List<GalleryPic> result;
    }

    /**
     * The server's endpoints.
     */
    interface Api {
        @FormUrlEncoded
        @POST("login")
        Observable<StringResult> login(@Field("mobile") String mobile, @Field("password") String password);

        @FormUrlEncoded
        @POST("getCodeForChangePassword")
        Observable<StringResult> getCodeForChangePassword(@Field("mobile") String mobile);

        @FormUrlEncoded
        @POST("sendCodeForChangePassword")
        Observable<StringResult> sendCodeForChangePassword(@Field("mobile") String mobile, @Field("code") String code);

        @FormUrlEncoded
        @POST("changePassword")
        Observable<StringResult> changePassword(@Field("userId") long userId, @Field("password") String password);

        @FormUrlEncoded
        @POST("getParentProfile")
        Observable<ParentProfileResult> getParentProfile(@Field("userId") long userId);

        @FormUrlEncoded
        @POST("updateParentProfile")
        Observable<StringResult> updateParentProfile(@Field("userId") long userId, @Field("name") String name,
                                                     @Field("family") String family, @Field("telegramNumber") String telegramNumber,
                                                     @Field("image") String image, @Field("students") String students);

        /**
         * Multipart: userId goes as its own part next to the file part built by imagePart.
         */
        @Multipart
        @POST("uploadParentAvatar")
        Observable<StringResult> uploadParentAvatar(@Part("userId") long userId, @Part MultipartBody.Part image);

        @Multipart
        @POST("uploadStudentAvatar")
        Observable<StringResult> uploadStudentAvatar(@Part("childId") long childId, @Part MultipartBody.Part image);

        @FormUrlEncoded
        @POST("getDriverProfile")
        Observable<DriverResult> getDriverProfile(@Field("userId") long userId, @Field("studentId") long studentId);

        @FormUrlEncoded
        @POST("getPoints")
        Observable<PointResult> getPoints(@Field("userId") long userId, @Field("tripId") long tripId,
                                          @Field("studentId") long studentId, @Field("lastTime") long lastTime);

        @FormUrlEncoded
        @POST("getTrips")
        Observable<TripResult> getTrips(@Field("userId") long userId, @Field("studentId") long studentId, @Field("dayStart") long dayStart);

        @FormUrlEncoded
        @POST("getSharedURL")
        Observable<StringResult> getSharedURL(@Field("userId") long userId, @Field("tripId") long tripId);

        @FormUrlEncoded
        @POST("getGalleryImages")
        Observable<GalleryResult> getGalleryImages(@Field("userId") long userId);

        @FormUrlEncoded
        @POST("getMessages")
        Observable<GetMessagesResult> getMessages(@Field("userId") long userId);

        @FormUrlEncoded
        @POST("deleteMessages")
        Observable<StringResult> deleteMessages(@Field("userId") long userId, @Field("messageId") long messageId);

        @FormUrlEncoded
        @POST("sendMessages")
        Observable<StringResult> sendMessages(@Field("userId") long userId, @Field("receiver") int receiver,
                                              @Field("message") String message, @Field("title") String title);

        /**
         * A GET with no parameters. No user id is sent, so the reply does not depend on the user.
         */
        @GET("getNews")
        Observable<GetNewsResult> getNews();

        @FormUrlEncoded
        @POST("getPackages")
        Observable<PackageResult> getPackages(@Field("userId") long userId);

        @FormUrlEncoded
        @POST("getPackageInfo")
        Observable<StringResult> getPackageInfo(@Field("userId") long userId, @Field("packageId") long packageId);

        /**
         * Also a GET with no user id.
         */
        @GET("getAboutUs")
        Observable<AboutUsResult> getAboutUs();

        @FormUrlEncoded
        @POST("sendToken")
        Observable<StringResult> sendToken(@Field("userId") long userId, @Field("pushId") String pushId);
    }

    /**
     * The one service shared by all calls. It is null until the first api() call.
     */
    private static Api api;

    /**
     * The service for the address in the app's resources, built on first use.
     */
    private static synchronized Api api() {
        // synchronized, so two threads arriving at the same time still build only one service.
        // Every result type of the reply classes except String is listed after the address. The
        // TypeToken subclasses keep each List's element type at runtime, which plain List.class
        // would lose to erasure.
        if (api == null)
            api = WebServiceTools.createService(Api.class, VarasApplication.getContext().getString(R.string.server_url),
                    ParentProfile.class, MapPoint[].class, AboutInfo.class, DriverProfile.class,
                    new TypeToken<List<Trip>>() {}.getType(), new TypeToken<List<News>>() {}.getType(),
                    new TypeToken<List<Message>>() {}.getType(), new TypeToken<List<PackageData>>() {}.getType(),
                    new TypeToken<List<GalleryPic>>() {}.getType());
        return api;
    }

    private static <T> void send(Observable<T> request, Observer<T> observer) {
        // Observer callbacks run on the main thread, so an observer such as CustomObserver can
        // update views and dialogs directly.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private static MultipartBody.Part imagePart(File file) {
        return MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    public static void login(String mobile, String password, Observer<StringResult> observer) {
        send(api().login(mobile, password), observer);
    }

    public static void getCodeForChangePassword(String mobile, Observer<StringResult> observer) {
        send(api().getCodeForChangePassword(mobile), observer);
    }

    public static void sendCodeForChangePassword(String mobile, String code, Observer<StringResult> observer) {
        send(api().sendCodeForChangePassword(mobile, code), observer);
    }

    public static void changePassword(long userId, String password, Observer<StringResult> observer) {
        send(api().changePassword(userId, password), observer);
    }

    public static void getParentProfile(long userId, Observer<ParentProfileResult> observer) {
        send(api().getParentProfile(userId), observer);
    }

    /**
     * Sends the parent's fields and, as a JSON array in "students", each child's id, name and family.
     */
    public static void updateParentProfile(long userId, String name, String family, String telegramNumber, String image,
                                           List<Child> childs, Observer<StringResult> observer) {
        // An empty list still sends "[]". For example, one child with id 5, name "A" and family
        // "B" gives [{"childId":5,"name":"A","family":"B"}].
        JsonArray students = new JsonArray();
        for (Child child : childs) {
            JsonObject student = new JsonObject();
            student.addProperty("childId", child.getChildId());
            student.addProperty("name", child.getName());
            student.addProperty("family", child.getFamily());
            students.add(student);
        }
        // All the students go as the JSON text of a single form field, not as repeated fields.
        send(api().updateParentProfile(userId, name, family, telegramNumber, image, students.toString()), observer);
    }

    public static void uploadParentAvatar(long userId, File image, Observer<StringResult> observer) {
        send(api().uploadParentAvatar(userId, imagePart(image)), observer);
    }

    public static void uploadStudentAvatar(long childId, File image, Observer<StringResult> observer) {
        send(api().uploadStudentAvatar(childId, imagePart(image)), observer);
    }

    public static void getDriverProfile(long userId, long studentId, Observer<DriverResult> observer) {
        send(api().getDriverProfile(userId, studentId), observer);
    }

    /**
     * Points of the trip after lastTime (seconds); trip id -1 asks for the student's current trip.
     */
    public static void getPoints(long userId, long tripId, long studentId, long lastTime, Observer<PointResult> observer) {
        // A caller polling a trip can pass the time of the newest point it already holds, so each
        // reply carries only later points.
        send(api().getPoints(userId, tripId, studentId, lastTime), observer);
    }

    /**
     * The student's trips on the day that starts at dayStart (seconds).
     */
    public static void getTrips(long userId, long studentId, long dayStart, Observer<TripResult> observer) {
        send(api().getTrips(userId, studentId, dayStart), observer);
    }

    public static void getSharedURL(long userId, long tripId, Observer<StringResult> observer) {
        send(api().getSharedURL(userId, tripId), observer);
    }

    public static void getGalleryImages(long userId, Observer<GalleryResult> observer) {
        send(api().getGalleryImages(userId), observer);
    }

    public static void getMessages(long userId, Observer<GetMessagesResult> observer) {
        send(api().getMessages(userId), observer);
    }

    public static void deleteMessages(long userId, long messageId, Observer<StringResult> observer) {
        send(api().deleteMessages(userId, messageId), observer);
    }

    /**
     * receiver: 0 center, 1 driver, 3 school.
     */
    public static void sendMessages(long userId, int receiver, String message, String title, Observer<StringResult> observer) {
        // receiver is not checked here. Any int is sent as it is.
        send(api().sendMessages(userId, receiver, message, title), observer);
    }

    public static void getNews(Observer<GetNewsResult> observer) {
        send(api().getNews(), observer);
    }

    public static void getPackages(long userId, Observer<PackageResult> observer) {
        send(api().getPackages(userId), observer);
    }

    /**
     * The result is the payment address of the package.
     */
    public static void getPackageInfo(long userId, long packageId, Observer<StringResult> observer) {
        // The server's answer, or its error code, comes back in StringResult.
        send(api().getPackageInfo(userId, packageId), observer);
    }

    public static void getAboutUs(Observer<AboutUsResult> observer) {
        send(api().getAboutUs(), observer);
    }

    /**
     * Stores the push id of the user's device on the server.
     */
    public static void sendToken(long userId, String pushId, Observer<StringResult> observer) {
        send(api().sendToken(userId, pushId), observer);
    }
}
