// Stand-in for the app's server (its storage): the state StandInServer keeps, read from its data file.
package com.talrafen.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's data. The seed gives times as a day offset (0 = today, -1 = yesterday) and seconds
 * after that midnight; {@link #load} turns them into Unix seconds, so seeded trips are always today.
 */
class StandInData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    String smsText;
    About about;
    List<Parent> parents;
    List<Driver> drivers;
    List<TripData> trips;
    List<Timed> news;
    List<Pkg> packages;
    List<Timed> gallery;
    long nextId;

    static class About {
        String title, detail, phone, web, email;
    }

    static class Parent {
        long id;
        String mobile, password, status, pushId, code, name, family, email, image;
        /** Set only by StandInServer.activatePackage (a test's own call); never read from or written to a file. */
        transient List<Long> activePackages = new ArrayList<>();
        List<ChildData> children = new ArrayList<>();
        List<Timed> messages = new ArrayList<>();
        List<Timed> sent = new ArrayList<>();
    }

    static class ChildData {
        long childId, code;
        String name, family, image, school;
    }

    static class Driver {
        long studentId;
        String name, family, mobile, image, car, color, plate_1, plate_2;
    }

    static class TripData {
        long id, studentId;
        String title;
        int day;
        List<Point> points;

        long start() {
            return points.get(0).time;
        }
    }

    static class Point {
        double lat, lng;
        int sec, speed;
        long time;
    }

    /** A message, a news item or a gallery picture. */
    static class Timed {
        long id, studentid, time;
        int day, sec;
        Integer receiver;
        String title, message, detail, image;
    }

    static class Pkg {
        long packageId, price;
        String title, detail;
    }

    static long dayStart(int dayOffset) {
        return LocalDate.now().plusDays(dayOffset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static StandInData load(File file) throws IOException {
        StandInData data = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), StandInData.class);
        for (TripData trip : data.trips)
            for (Point point : trip.points)
                point.time = dayStart(trip.day) + point.sec;
        List<Timed> timed = new ArrayList<>(data.news);
        timed.addAll(data.gallery);
        for (Parent parent : data.parents)
            timed.addAll(parent.messages);
        for (Timed item : timed)
            item.time = dayStart(item.day) + item.sec;
        return data;
    }

    void save(File file) throws IOException {
        Files.write(file.toPath(), GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
    }

    Parent parent(long id) {
        for (Parent parent : parents)
            if (parent.id == id)
                return parent;
        return null;
    }

    Parent parentByMobile(String mobile) {
        for (Parent parent : parents)
            if (parent.mobile.equals(mobile))
                return parent;
        return null;
    }

    /** The child with this id, when it belongs to the parent (any parent when parent is null). */
    ChildData child(Parent parent, long childId) {
        for (Parent p : parents)
            if (parent == null || p == parent)
                for (ChildData child : p.children)
                    if (child.childId == childId)
                        return child;
        return null;
    }

    Driver driver(long studentId) {
        for (Driver driver : drivers)
            if (driver.studentId == studentId)
                return driver;
        return null;
    }

    TripData trip(long id) {
        for (TripData trip : trips)
            if (trip.id == id)
                return trip;
        return null;
    }

    Pkg pkg(long packageId) {
        for (Pkg pkg : packages)
            if (pkg.packageId == packageId)
                return pkg;
        return null;
    }
}
