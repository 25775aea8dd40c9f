/*
 * Looks up stored progress details and numeric grades for a model by delegating to
 * InternalProgress and ModelHelper, and turns a 0..1 score into a band or a letter grade. Letter
 * grades come from the grades.json asset, which is parsed once into the static grades field and
 * picked by language. Each getLetterGrade overload refreshes that field through getGradesFromJson
 * before getGrade reads it. getGrade returns null until a load has succeeded. The bands in
 * States.getFromScore are fixed cut-offs and need no asset.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.ModelHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress lookup and grading for content.
 * 
 */
public class Progress {
    private static final String TAG = "GalteRen-Progress";
    /**
     * Language-specific thresholds that map a grade name to its minimum score. Null until
     * grades.json has loaded successfully, and never reloaded after that, so a later language
     * change is not picked up.
     */
    private static JSONObject grades = null;

    /**
     * Progress states
     */
    public static final class States {
        /** COMPLETE state */
        public static final String COMPLETE = "COMPLETE";
        /** INCOMPLETE state */
        public static final String INCOMPLETE = "INCOMPLETE";
        /** IN_PROGRESS state */
        public static final String IN_PROGRESS = "IN_PROGRESS";
        /** FAILED state */
        public static final String FAILED = "FAILED";
        /** REJECTED state */
        public static final String REJECTED = "REJECTED";
        /** DELETION state */
        public static final String DELETION = "DELETION";
        public static final String TOPICLIST = "TOPICLIST";
        /** DIFFICULTY state */
        public static final String DIFFICULTY = "DIFFICULTY";

        /**
         * Grade bands, of which getFromScore returns only BAD, OKAY or GOOD.
         */
        public static final String PERFECT = "PERFECT";
        public static final String VERYGOOD = "VERYGOOD";
        public static final String GOOD = "GOOD";
        public static final String OKAY = "OKAY";
        public static final String BAD = "BAD";

        /**
         * A score below 0.3 gives BAD, 0.3 up to and including 0.9 gives OKAY, and above 0.9 gives
         * GOOD; for example 0.3 gives OKAY, 0.9 gives OKAY and 0.91 gives GOOD. Double.compare
         * orders NaN above every number, so NaN falls through to GOOD.
         */
        public static String getFromScore(double lineScore) {
            String progress;
            if (Double.compare(0.3, lineScore) > 0) {
                progress = Progress.States.BAD;
            } else if (Double.compare(0.9, lineScore) >= 0) {
                progress = Progress.States.OKAY;
            } else {
                progress = Progress.States.GOOD;
            }
            return progress;
        }
    }

    /**
     * Same lookup as the overload below, but without a caller-supplied database or ReflectionDB.
     * Returns null when the model has no entry of that name.
     */
    public static String getProgress(Context context, AbstractModel model, String progressName) {
        InternalModels.ProgressEntry pEntry = InternalProgress.getProgressEntry(context, model, progressName);
        return pEntry == null ? null : pEntry.getProgressDetail();
    }

    /**
     * Gets the progress detail of the named progress entry for the model.
     * 
     * @param context
     *            the Context the method is called from
     * @param model
     *            progress is requested from
     * @param progressName
     *            name of the requested progress entry
     * @return String progress detail or null, if none exists
     */
    public static String getProgress(Context context, SQLiteDatabase db, ReflectionDB ref, AbstractModel model,
            String progressName) {
        InternalModels.ProgressEntry pEntry = InternalProgress.getProgressEntry(ref, db, context, model, progressName);
        return pEntry == null ? null : pEntry.getProgressDetail();
    }

    /**
     * Delegates to ModelHelper; the overload taking db and ref passes an already open database and
     * ReflectionDB instead.
     */
    public static double getNumericGrade(Context context, AbstractModel model) {
        return ModelHelper.getNumericGrade(context, model);
    }

    public static double getNumericGrade(Context context, SQLiteDatabase db, ReflectionDB ref, AbstractModel model) {
        return ModelHelper.getNumericGrade(context, db, ref, model);
    }

    /**
     * Loads or reuses the thresholds first so that getGrade sees them, then maps the model's
     * numeric grade to a letter. Null if the thresholds are unavailable or the score is below all
     * of them.
     */
    public static String getLetterGrade(Context context, AbstractModel model) {
        grades = getGradesFromJson(context);
        double numberGrade = getNumericGrade(context, model);

        return getGrade(numberGrade);
    }

    public static String getLetterGrade(Context context, SQLiteDatabase db, ReflectionDB ref, AbstractModel model) {
        grades = getGradesFromJson(context);
        double numberGrade = getNumericGrade(context, db, ref, model);

        return getGrade(numberGrade);
    }

    /**
     * The letter grade of a score (0..1) from the grade thresholds.
     */
    public static String getLetterGrade(Context context, double numberGrade) {
        // Works the same way for a score the caller already has.
        grades = getGradesFromJson(context);
        return getGrade(numberGrade);
    }

    /**
     * Picks the key with the highest threshold not above the score, starting from 0 so a negative
     * threshold is never chosen. With {A:0.9, B:0.8, C:0} and a score of 0.85, C matches at 0, B
     * raises current to 0.8, and A is skipped because 0.9 > 0.85, giving B. A score below every
     * threshold gives null, and among equal thresholds the key iterated later wins.
     */
    private static String getGrade(double numberGrade) {
        String grade = null;
        if (grades == null) {
            return null;
        }
        try {
            Iterator<?> keys = grades.keys();
            double current = 0;
            while (keys.hasNext()) {
                String key = keys.next().toString();
                double d = grades.getDouble(key);
                if (d >= current && d <= numberGrade) {
                    grade = key;
                    current = d;
                }
            }
        } catch (JSONException jse) {
            // A non-numeric threshold makes getDouble throw, and the whole lookup then yields null
            // rather than a partial match.
            grade = null;
            Log.d(TAG, "Could not get letter grade", jse);
        }
        return grade;
    }

    private static JSONObject getGradesFromJson(Context context) {
        // Reads only while nothing is cached; a failed read or parse leaves grades null, so the
        // next call tries again.
        if (grades == null) {
            InputStream is = null;
            ByteArrayOutputStream baos = null;

            try {
                is = context.getAssets().open("grades.json");

                // Copies the asset in 1 KB chunks until read returns -1, so the file may be any
                // size.
                byte[] buffer = new byte[1024];
                baos = new ByteArrayOutputStream(1024);
                int read = is.read(buffer);
                while (read != -1) {
                    baos.write(buffer, 0, read);
                    read = is.read(buffer);
                }

                String lang = new Preferences(context).getLanguage();

                JSONObject languages = new JSONObject(baos.toString("UTF-8"));
                // The top-level object is keyed by language, and an unset or unknown language
                // falls back to the "ja" block. If that block is missing, getJSONObject throws and
                // grades stays null.
                if (lang != null && languages.has(lang)) {
                    grades = languages.getJSONObject(lang);
                } else {
                    grades = languages.getJSONObject("ja");
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not read from grades.json; is it in your assets folder?");
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse JSON in grades.json, please verify.");
            }

            // Closed here after the catches, whether or not reading succeeded; a failing close is
            // only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "Could not close InputStream", e);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.d(TAG, "Could not close ByteArrayOutputStream", e);
                }
            }
        }

        return grades;
    }
}
