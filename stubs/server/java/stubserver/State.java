/*
 * Part of the stand-in for the app's backend server, written for this project (see StubServer).
 * The server's state, kept in memory while it runs: users and their sign-in tokens, stored
 * files (resources), projects (works) with their versions, jobs, orders and feedback. The
 * bytes of each resource live in files under the data folder.
 */
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class State {

    static final class User {
        String id;
        String name;
        boolean visitor;
        String deviceId;
        String account;   // full sign-in: the auth code's text
        double coins;
        long vipEnd;      // ms since epoch, 0 = never VIP
        int freeDownloads;

        boolean isVip() {
            return vipEnd > System.currentTimeMillis();
        }
    }

    static final class Resource {
        String id;
        File file;
        String name;
        String format;    // extension without dot
        String type;      // "video", "image" or "file"
        long size;
        long durationMs;  // videos
        int width;
        int height;
        String owner;     // null for uploads that carried no user headers
    }

    static final class Project {
        String id;
        String owner;
        String type;      // "video" or "image"
        String name;
        final List<String> versions = new ArrayList<>();
        int current;
        long updated;
        Job videoJob;     // last job that makes a new version (watermark, subtitle removal)
        Job faceJob;
        Job textJob;

        String currentResource() {
            return versions.get(current);
        }
    }

    static final class Job {
        int id;
        String kind;      // dewatermark, face, subtitle, rmsubtitle, compose, porter
        String owner;
        String projectId;
        String sourceId;
        String params;    // the request, long strings shortened
        int polls;
        int steps;
        boolean done;     // success reached and its effects applied
        String outcome;   // "success" or "unidentified" once done
        Resource made;    // the new file of a video job, made at start and registered when the job succeeds
        Object result;    // face list or subtitle lines
        boolean broken;   // its video can't be read: every poll answers "failed"

        String status() {
            if (broken) {
                return "failed";
            }
            if (polls >= steps) {
                return "success";
            }
            return polls <= 1 ? "queuing" : "working";
        }

        int rate() {
            if (polls >= steps) {
                return 100;
            }
            return polls <= 1 ? 0 : (polls - 1) * 100 / Math.max(1, steps - 1);
        }
    }

    static final class Order {
        String outTradeNo;
        String owner;
        String totalAmount;
        boolean paid;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Resource> resources = new HashMap<>();
    final Map<String, Project> projects = new LinkedHashMap<>();
    final Map<Integer, Job> jobs = new HashMap<>();
    final Map<String, Job> porterJobs = new HashMap<>();   // keyed by the result resource id
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<String> feedback = new ArrayList<>();
    private int next = 1000;

    /** A new id, unique across kinds: U (user), R (resource), P (project), ORD (order) + number; jobs use the number. */
    int next() {
        return ++next;
    }

    String newId(String prefix) {
        return prefix + next();
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
