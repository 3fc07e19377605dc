/*
 * Builds an Android calendar intent from a JSON event description and starts it for a result from
 * a BrowserActivity. Every JSON key, action, extra name, MIME type and date pattern is rebuilt at
 * run time from a byte table: decodeString does this for the outer class and decodeKey for the
 * nested Recurrence. addCalendarEvent reads each field with an empty-string default and turns
 * start, end and some reminders into epoch milliseconds through parseToMillis. When a recurrence
 * object is present, Recurrence parses its rule fields and reassembles them into one rule string
 * plus a list of exception dates.
 */
package com.calnevel.assxqx4;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, with only static members and a nested class, so it is never instantiated; all work
 * starts at addCalendarEvent.
 */
abstract class CalendarEvent {

    /**
     * Setup the fields for the calendar event and start the activity for it.
     * 
     * @param activity activity used to start the calendar intent
     * @param data JSON description of the event
     * @throws ActivityNotFoundException
     */

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void addCalendarEvent(BrowserActivity activity, String data) throws ActivityNotFoundException, Exception {

        // Malformed data throws JSONException here, before any intent is built.
        JSONObject json = new JSONObject(data);

        // Each field follows one pattern: a key that is absent or holds JSON null yields "",
        // otherwise the value is read with getString. The decode call runs twice per field;
        // decodeString interns its result, so both calls return the same String instance.
        String desc = json.isNull(decodeString(130, encodedStrings[5], -encodedStrings[152])) ? ""
                : json.getString(decodeString(130, encodedStrings[5], -encodedStrings[152]));
        String organizer = json.isNull(decodeString(encodedStrings[162] - 1, encodedStrings[23],encodedStrings[154] - 1)) ? ""
                : json.getString(decodeString(encodedStrings[162] - 1, encodedStrings[23],encodedStrings[154] - 1));
        String location = json.isNull(decodeString(195, encodedStrings[8], encodedStrings[17])) ? ""
                : json.getString(decodeString(195, encodedStrings[8], encodedStrings[17]));
        String summary = json.isNull(decodeString(241, encodedStrings[54],encodedStrings[54] | 56)) ? ""
                : json.getString(decodeString(241, encodedStrings[54], encodedStrings[54]| 56));
        // start and end keep "" when absent, and parseToMillis later receives that empty text.
        String start = json.isNull(decodeString(220, encodedStrings[74],encodedStrings[17])) ? ""
                : json.getString(decodeString(220, encodedStrings[74], encodedStrings[17]));
        String end = json.isNull(decodeString(165, encodedStrings[43], 56)) ? ""
                : json.getString(decodeString(165, encodedStrings[43], 56));
        String status = json.isNull(decodeString(CalendarEvent.seed | 24, encodedStrings[0], encodedStrings[17])) ? ""
                : json.getString(decodeString(CalendarEvent.seed | 24, encodedStrings[0], encodedStrings[17]));
        String timezone = json.isNull(decodeString(84, encodedStrings[21], CalendarEvent.seed)) ? ""
                : json.getString(decodeString(84, encodedStrings[21], CalendarEvent.seed));

        // The reminder is kept as text here and converted only in the reminder block further down.
        String reminder = json.isNull(decodeString(201, encodedStrings[54], CalendarEvent.seed - 2)) ? ""
                : json.getString(decodeString(201, encodedStrings[54], CalendarEvent.seed - 2));

        String rrule = json.isNull(decodeString(CalendarEvent.seed + 4, encodedStrings[53], CalendarEvent.seed - 2)) ? ""
                : json.getString(decodeString(CalendarEvent.seed + 4, encodedStrings[53], CalendarEvent.seed - 2));

        // The action given to this constructor is replaced by setAction on the next line, so only
        // the second decoded action reaches the system.
        Intent calIntent = new Intent(decodeString(encodedStrings[100], -encodedStrings[25], encodedStrings[162] + 1));
        calIntent.setAction(decodeString(encodedStrings[3] + 1, encodedStrings[165], encodedStrings[162] + 1));

        calIntent.putExtra(decodeString(-encodedStrings[11], encodedStrings[5], encodedStrings[10]), organizer);
        calIntent.putExtra(decodeString(208, encodedStrings[203], 56), summary);

        // start and end go through parseToMillis, so these extras are longs. This method does not
        // catch a ParseException from them, so a start or end the pattern cannot read aborts the
        // call and no activity is started.
        calIntent.putExtra(decodeString(encodedStrings[162], encodedStrings[63], -encodedStrings[183]), parseToMillis(start));
        calIntent.putExtra(decodeString(248, encodedStrings[8], 56), parseToMillis(end));

        calIntent.putExtra(decodeString(CalendarEvent.seed | 160, encodedStrings[5], 56), status);

        // This extra name is built by the same decode call as the JSON key read for timezone, so
        // the field keeps one name on both sides.
        calIntent.putExtra(decodeString(84, encodedStrings[21], CalendarEvent.seed), timezone);

        // Recurrence work is skipped when the rule is absent. When it is present, rrule must
        // itself be JSON object text, because Recurrence parses it again.
        if (rrule != null && !rrule.equals("")) {
            try {

                // If the constructor throws, for bad JSON or a non-numeric interval, neither
                // recurrence extra is added. If only the exception-date formatting fails, the rule
                // extra from the next line is already set.
                Recurrence recurrence = new Recurrence(rrule);

                calIntent.putExtra(decodeString(encodedStrings[156] + 1, encodedStrings[74], encodedStrings[74] | 65), recurrence.getRrule());
                // Without exception dates this extra is set to "" rather than left out.
                calIntent.putExtra(decodeString(100, encodedStrings[0], 56), (recurrence.exdates != null) ? recurrence.getDate(recurrence.exdates) : "");
            } catch (Exception e) {
                // Recurrence failures are logged and swallowed, so the event is still offered,
                // just without a repeat rule.
                Logger.error(decodeString(28, -encodedStrings[44], encodedStrings[165] - 1), e);
            }
        }

        try {

            // Any failure in this block is caught below and only printed, so a bad reminder never
            // stops the intent.
            if (reminder != null && !reminder.equals("")) {
                calIntent.putExtra(decodeString(224, encodedStrings[54], 56), organizer);

                // A reminder that begins with the decoded prefix is passed as its original text.
                // Any other reminder goes through parseToMillis and is stored as a long under the
                // same extra name, so that extra's type depends on this branch.
                if (reminder.startsWith(decodeString(CalendarEvent.seed + 4, encodedStrings[34], encodedStrings[34]))) {
                    calIntent.putExtra(decodeString(CalendarEvent.seed - 2, encodedStrings[8],
                            encodedStrings[24]), reminder);
                } else {
                    calIntent.putExtra(decodeString(CalendarEvent.seed - 2, encodedStrings[8],
                            encodedStrings[24]), parseToMillis(reminder));
                }
            }
        } catch (Exception e) {
            // When parseToMillis fails in the else branch, the extra added at the top of this
            // block is already set and the reminder extra is not.
            e.printStackTrace();
        }

        // setType is called after all extras are set. It clears any data URI, but none is set on
        // this intent.
        calIntent.setType(decodeString(167, 28, -encodedStrings[38]));

        calIntent.putExtra(decodeString(161, encodedStrings[74], CalendarEvent.seed), location);
        // Reuses the exact decode call that read desc, so the description goes out under the same
        // name it came in with.
        calIntent.putExtra(decodeString(130, encodedStrings[5], -encodedStrings[152]), desc);

        // Request code 7 identifies this call when the result comes back to the activity's
        // onActivityResult. If no installed app handles the intent, ActivityNotFoundException is
        // thrown.
        activity.startActivityForResult(calIntent, 7);
    }

    /**
     * Parses a recurrence JSON object into typed fields in the constructor and rebuilds them as
     * one rule string through getRrule. Every key name, separator, date pattern and each of the
     * seven entries of keys comes from decodeKey over encodedKeys.
     */
    public static class Recurrence {
        /**
         * Delta table read by decodeKey. Each call consumes consecutive entries starting at index
         * 5 + position, and some entries also serve as call arguments, so changing one byte can
         * change several strings.
         */
        private static final byte[] encodedKeys = {101, 52, -122, -11, 11, -8, 10, 16, 18, -32, 47, -23, 44, 9, 16, -2,
                15, 16, -5, 23, 14, -11, 21, -5, 33, -2, 12, 9, 16, -2, 6, 7, 34, -18, 22, -3, 22, 14, -6, 19, -1, 32,
                33, -2, 12, 9, 16, -2, -1, 26, -48, -16, 42, 13, 1, 3, -33, -16, 12, 33, 8, -8, 10, 16, 13, 11, -8, 7,
                34, 4, -32, 47, -13, 24, 10, 16, 15, 16, -5, 23, 14, -11, 21, 29, -11, 12, 21, 14, -1, 16, 9, -32, 39,
                29, -5, 24, 33, -11, 7, 34, -18, 10, 10, 10, -34, 10, 33, 10, -51, 55, -35, 43, 10, 47, 10, 16, 10, -66,
                61, -41, 3, 16, -1, 13, -5, 29, 2, 3, 19, -3, 24, 22, -3, 22, -10, 33, 10, -10, 6, 27, -4, 7, 34, -18,
                22, -8, -8, 12, 9, 16, -2, 21, -32, 47, -11, 22, 6, 27, 12, 7, 34, 4, -32, 47, -23, 44, 9, 16, -2, -2,
                10, 10, 10, -66, 42, 10, -22, 65, 10, 7, 34, 4, -32, 47, -11, 22, 6, 27};
        /**
         * Compile-time 9. keySeed | 0x90 is 153, | 0x82 is 139, | 0x84 is 141, | 0x44 is 77 and |
         * 0x52 is 91; keySeed << 2 is 36. These values are used as decodeKey arguments below.
         */
        private static final int keySeed = 9;

        /**
         * Kept after construction so that parseShortArray can read from the same object.
         */
        final JSONObject json;

        String frequency;
        /**
         * 0 stands for an absent interval, and getRrule leaves the interval out at 0, so an
         * explicit 0 in the JSON behaves like no interval.
         */
        short interval;
        String until;
        /**
         * null when the key is absent or null. An empty JSON array gives a zero-length array
         * instead.
         */
        String[] exdates;

        /**
         * Each by-array stays null when its key is absent or null, and getRrule skips null arrays.
         * A present but empty array is still written, with an empty value list.
         */
        short[] bymonths;
        short[] bymonthdays;
        short[] byweeks;
        short[] byhours;
        short[] byseconds;
        /**
         * These fields hold the same decoded names the constructor reads with, but the constructor
         * calls decodeKey again instead of using them.
         */
        final String frequencyKey = decodeKey(encodedKeys[83], encodedKeys[39],encodedKeys[60]);
        final String intervalKey = decodeKey(71, encodedKeys[7], encodedKeys[31]);
        final String untilKey = decodeKey(120, encodedKeys[22] - 1, encodedKeys[30]);
        final String exdateKey = decodeKey(78, encodedKeys[22] - 1, encodedKeys[53]);
        final String bymonthKey = decodeKey(encodedKeys[118] + 1, encodedKeys[22], keySeed);
        final String bymonthdayKey = decodeKey(154, encodedKeys[22],encodedKeys[6]);
        final String byweekKey = decodeKey(174, encodedKeys[22], keySeed);
        final String byhourKey = decodeKey(encodedKeys[54] - 1, encodedKeys[126], encodedKeys[4]);
        final String bysecondKey = decodeKey(142, encodedKeys[26], encodedKeys[4]);
        /**
         * Seven decoded entries indexed by getDate(short[]); an index outside 0 to 6 throws
         * ArrayIndexOutOfBoundsException. As an instance field initializer, this array is rebuilt
         * for every Recurrence.
         */
        String[] keys = {
                decodeKey(keySeed | 0x90, (keySeed | 0x90) >>> 2,encodedKeys[54]),
                decodeKey(encodedKeys[1] + 1 , encodedKeys[12],encodedKeys[54]),
                decodeKey(encodedKeys[40], encodedKeys[40] & 37,encodedKeys[54]),
                decodeKey(140, encodedKeys[32],encodedKeys[54]),
                decodeKey(164, 37,encodedKeys[54]),
                decodeKey(keySeed | 0x82, -encodedKeys[108],encodedKeys[54]),
                decodeKey(keySeed | 0x84, encodedKeys[92] - 1,encodedKeys[54]),
        };
        
        /**
         * Field initializers, including keys, run before this body.
         */
        public Recurrence(String data) throws NullPointerException, JSONException {

            // Invalid JSON throws JSONException, which addCalendarEvent catches and logs.
            json = new JSONObject(data);

            frequency = json.isNull(decodeKey(encodedKeys[83], encodedKeys[39], encodedKeys[60])) ? ""
                    : json.getString(decodeKey(encodedKeys[83], encodedKeys[39], encodedKeys[60]));
            // The interval is read as text and parsed. A value beyond the short range, such as
            // 40000, or any non-numeric text throws NumberFormatException out of the constructor.
            interval = json.isNull(decodeKey(71, encodedKeys[7], encodedKeys[31])) ? 0 : Short
                    .parseShort(json.getString(decodeKey(71, encodedKeys[7], encodedKeys[31])));
            until = json.isNull(decodeKey(120, encodedKeys[22] - 1, encodedKeys[30])) ? ""
                    : json.getString(decodeKey(120, encodedKeys[22] - 1, encodedKeys[30]));

            // Any JSON array is accepted; each element is read with getString in the loop below.
            JSONArray array = json.isNull(decodeKey(78, encodedKeys[22] - 1, encodedKeys[53])) ? null : json.getJSONArray(decodeKey(78,
                    encodedKeys[22] - 1, encodedKeys[53]));

            if (array != null) {
                exdates = new String[array.length()];

                for (int i = 0; i < exdates.length; i++) {
                    exdates[i] = array.getString(i);
                }
            }

            // Month, month-day, week, hour and second lists are read the same way through
            // parseShortArray.
            bymonths = parseShortArray(decodeKey(encodedKeys[118] + 1, encodedKeys[22], keySeed));
            bymonthdays = parseShortArray(decodeKey(154, encodedKeys[22],encodedKeys[6]));
            byweeks = parseShortArray(decodeKey(174, encodedKeys[22],keySeed));
            byhours = parseShortArray(decodeKey(encodedKeys[54] - 1, encodedKeys[126], encodedKeys[4]));
            byseconds = parseShortArray(decodeKey(142, encodedKeys[26], encodedKeys[4]));
        }

        /**
         * Returns null for an absent or null key and otherwise copies the array. It throws
         * JSONException when the key holds a non-array or an element is not numeric.
         */
        private short[] parseShortArray(String key) throws NullPointerException, JSONException {
            short[] out = null;

            JSONArray array = json.isNull(key) ? null : json.getJSONArray(key);

            if (array != null) {
                out = new short[array.length()];

                for (int i = 0; i < out.length; i++) {
                    // The cast narrows each element to a short, so 70000 becomes 4464 (70000 -
                    // 65536).
                    out[i] = (short) array.getInt(i);
                }
            }

            return out;
        }

        /**
         * Joins the keys entries chosen by each index using the decoded separator, which is the
         * same call joinValues uses. An empty array returns "".
         */
        public String getDate(short[] bydates) {
            String temp = "";

            for (int i = 0; i < bydates.length; i++) {
                if (i == 0)
                    temp += keys[bydates[i]];
                else
                    temp += decodeKey(encodedKeys[118] + 1 ,keySeed | 0x44 , encodedKeys[54] -1) + keys[bydates[i]];
            }

            return temp;
        }

        // Joins the numeric values with the same separator as getDate(short[])
        private String joinValues(short[] values) {
            String temp = "";

            // The first element gets no separator, so {1, 2, 3} becomes 1, the separator, 2, the
            // separator, 3.
            for (int i = 0; i < values.length; i++) {
                if (i == 0)
                    temp += values[i];
                else
                    temp += decodeKey(encodedKeys[118] + 1 ,keySeed | 0x44 , encodedKeys[54] -1) + values[i];
            }

            return temp;
        }

        /**
         * Each exception date is parsed with one decoded pattern, reformatted with a second, and
         * joined with the decoded separator. The two branches differ only in that leading
         * separator. A date that does not match throws ParseException out of the method.
         */
        public String getDate(String[] exdates) throws Exception {

            String temp = "";
            for (int i = 0; i < exdates.length; i++) {
                Date date;
                if (i == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat(decodeKey(165,encodedKeys[54]-1, keySeed));
                    date = sdf.parse(exdates[i]);
                    // Each parsed Date is also printed to standard output after a decoded prefix.
                    System.out.println(decodeKey(encodedKeys[12], encodedKeys[22], encodedKeys[55]) + date);
                    temp += (new SimpleDateFormat(decodeKey(96,encodedKeys[54]-1, encodedKeys[39])).format(date));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(decodeKey(165,encodedKeys[54]-1, keySeed));
                    date = sdf.parse(exdates[i]);
                    System.out.println(decodeKey(encodedKeys[12], encodedKeys[22], encodedKeys[55]) + date);
                    temp += decodeKey(encodedKeys[118] + 1 ,keySeed | 0x44 , encodedKeys[54] -1) + (new SimpleDateFormat(decodeKey(96,encodedKeys[54]-1, encodedKeys[39])).format(date));
                }
            }
            return temp;
        }

        /**
         * Does the same parse and reformat as one element of getDate(String[]); getRrule uses it
         * for until.
         */
        public String getDate(String date) throws Exception {

            SimpleDateFormat sdf = new SimpleDateFormat(decodeKey(165,encodedKeys[54]-1, keySeed));
            // A non-matching until string throws ParseException here, which getRrule catches.
            Date d = sdf.parse(date);

            System.out.println(decodeKey(encodedKeys[12], encodedKeys[22], encodedKeys[55]) + d);
            return (new SimpleDateFormat(decodeKey(96,encodedKeys[54]-1, encodedKeys[39])).format(d));
        }

        /**
         * For each set field in a fixed order, appends a decoded prefix, the value and a decoded
         * terminator. Each piece is fully built before it is appended. If getDate throws, the
         * pieces already appended are returned, while the failing piece and all later ones are
         * missing.
         */
        public String getRrule() {

            StringBuilder rule = new StringBuilder();

            try {

                // Frequency is copied as given; only an empty or null value is left out.
                if (frequency != null && !frequency.equals(""))
                    rule.append(decodeKey(126, -encodedKeys[108], encodedKeys[69]) + frequency + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                if (interval != 0)
                    rule.append(decodeKey(encodedKeys[4], -encodedKeys[50], encodedKeys[60]) + interval + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                if (until != null && !until.equals(""))
                    rule.append(decodeKey(115, keySeed << 2 , -encodedKeys[18]) + getDate(until) + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                // Months go through getDate(short[]), so each month value must be a valid index
                // into keys. The other by-lists are written as plain numbers through joinValues.
                if (bymonths != null)
                    rule.append(decodeKey(keySeed | 0x52, encodedKeys[109] , -encodedKeys[18]) + getDate(bymonths) + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                if (bymonthdays != null)
                    rule.append(decodeKey(encodedKeys[39], encodedKeys[109],encodedKeys[6]) + joinValues(bymonthdays) + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                if (byweeks != null)
                    rule.append(decodeKey(130, encodedKeys[109],keySeed) + joinValues(byweeks) + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                if (byhours != null)
                    rule.append(decodeKey(encodedKeys[109] - 1, encodedKeys[109], encodedKeys[60]) + joinValues(byhours) + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                if (byseconds != null)
                    rule.append(decodeKey(37, encodedKeys[109], encodedKeys[31]) + joinValues(byseconds) + decodeKey(keySeed | 0x52, encodedKeys[118] + 1, encodedKeys[54] - 1));

                // The finished rule is logged before it is returned.
                Logger.log(decodeKey(encodedKeys[10], encodedKeys[92], encodedKeys[30]) + rule);

            } catch (Exception e) {
                // The exception is printed and the partial rule is still returned; callers get no
                // other sign that a field was dropped.
                e.printStackTrace();
            }

            return rule.toString();
        }

        /**
         * Rebuilds a string from encodedKeys. The first code is 121 - start; each next code adds
         * the next table entry, starting at encodedKeys[5 + position], and subtracts 10. The
         * result has lastIndex + 1 characters. As arithmetic only: a start of 21 gives a first
         * code of 100, and a next entry of 13 gives 100 + 13 - 10 = 103.
         */
        private static String decodeKey(int position, int start, int lastIndex) {
            int index = 4 + position, i = 0, key = 121 - start;
            // A lastIndex below -1 throws NegativeArraySizeException. A run past the end of the
            // table throws ArrayIndexOutOfBoundsException.
            byte[] var = new byte[lastIndex + 1];
            if (encodedKeys == null) {
                key = key + index - 10;
            }
            do
            {
                // The cast keeps the low 8 bits, so key can drift outside a byte range without
                // error.
                var[i] = (byte) key;
                if (i == var.length - 1)
                {
                    // String(byte[], int) with a high byte of 0 reads each byte as an unsigned
                    // code from 0 to 255. intern then returns one shared instance for each
                    // distinct result.
                    return new String(var, 0).intern();
                }
                i++;
                index += 1;
                // The running key carries forward, so each character depends on every entry before
                // it in the run.
                key = encodedKeys[index] + key - 10;
            } while (true);
        }
    }

    /**
     * The date is parsed in the decoded zone, then formatted and reparsed through the
     * default-locale short format, both in the decoded zone. Seconds are dropped, so 10:30:45
     * returns 10:30:00.
     */
    private static long parseToMillis(String date) throws Exception {

        // The parse pattern and the zone are both decoded. A string the pattern cannot read throws
        // ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(140, encodedStrings[233], encodedStrings[148] ));
        // For an ID the platform does not know, getTimeZone returns GMT instead of failing.
        sdf.setTimeZone(TimeZone.getTimeZone(decodeString(encodedStrings[60],encodedStrings[43], encodedStrings[217])));
        // Parsing starts at the beginning and may stop before the end, so trailing text after a
        // match is ignored.
        Date dat = sdf.parse(date);

        // Prints the parsed Date to standard output.
        System.out.println(dat);

        SimpleDateFormat shortFormat = new SimpleDateFormat();
        shortFormat.setTimeZone(TimeZone.getTimeZone(decodeString(encodedStrings[60],encodedStrings[43], encodedStrings[217])));

        String formatted = shortFormat.format(dat);

        DateFormat formatter = DateFormat.getInstance();
        // Formatting and reparsing share one zone; if the zones differed, the result would shift
        // by the difference between their offsets.
        formatter.setTimeZone(shortFormat.getTimeZone());
        Date d = formatter.parse(formatted);

        // The result is milliseconds since the epoch and goes straight into a long intent extra.
        return d.getTime();
    }

    /**
     * Delta table for decodeString. Some entries are also read as call arguments for position,
     * length or start values, so one edit can change both a string's content and which run another
     * call reads.
     */
    private static final byte[] encodedStrings={
  5,                                                                                           48,                                                                                          -102,                                                                                            104,
  -13,                                                                                          10,                                                                                          -14,                                                                                           3,
  6,                                                                                            5,                                                                                          54,                                                                                         -59,
  -5,                                                                                           -6,                                                                                          15,                                                                                          -9,
  -6,                                                                                          70,                                                                                         -51,                                                                                          -2,
  -17,                                                                                          11,                                                                                          -6,                                                                                           1,
  64,                                                                                         -27,                                                                                          -5,                                                                                          -5,
  14,                                                                                          -13,                                                                                          -2,                                                                                           1,
  17,                                                                                         -45,                                                                                           0,                                                                                           3,
  -3,                                                                                          82,                                                                                         -73,                                                                                          -5,
  78,                                                                                         -82,                                                                                          13,                                                                                           2,
  -18,                                                                                           3,                                                                                           0,                                                                                          13,
  -9,                                                                                          11,                                                                                          -2,                                                                                           0,
  -3,                                                                                           9,                                                                                           7,                                                                                           5,
  -3,                                                                                          -2,                                                                                          -2,                                                                                          -5,
  26,                                                                                         -21,                                                                                          -4,                                                                                           8,
  2,                                                                                          -11,                                                                                           7,                                                                                          -9,
  10,                                                                                           3,                                                                                         -17,                                                                                          19,
  -10,                                                                                           5,                                                                                           4,                                                                                          -5,
  -7,                                                                                           1,                                                                                          15,                                                                                         -14,
  13,                                                                                           2,                                                                                         -18,                                                                                           3,
  0,                                                                                           13,                                                                                          -9,                                                                                          11,
  -2,                                                                                           2,                                                                                          17,                                                                                         -13,
  -5,                                                                                           3,                                                                                          15,                                                                                         -17,
  13,                                                                                          -9,                                                                                          11,                                                                                         -22,
  -1,                                                                                          19,                                                                                         -19,                                                                                          -1,
  2,                                                                                         -19,                                                                                          20,                                                                                           3,
 -19,                                                                                          15,                                                                                         -13,                                                                                          10,
 -14,                                                                                           3,                                                                                           6,                                                                                           5,
  54,                                                                                         -59,                                                                                          -5,                                                                                          -6,
  15,                                                                                          -9,                                                                                          -6,                                                                                          70,
 -51,                                                                                          -2,                                                                                         -17,                                                                                          11,
  -6,                                                                                           1,                                                                                          64,                                                                                         -23,
   1,                                                                                          -5,                                                                                         -11,                                                                                          -1,
 -14,                                                                                          16,                                                                                         -15,                                                                                           9,
  -7,                                                                                          -4,                                                                                          11,                                                                                          -6,
   1,                                                                                           0,                                                                                           0,                                                                                           0,
  76,                                                                                         -32,                                                                                           0,                                                                                          32,
 -55,                                                                                           0,                                                                                          61,                                                                                         -45,
  45,                                                                                         -33,                                                                                           0,                                                                                          14,
 -51,                                                                                           0,                                                                                          51,                                                                                         -57,
   0,                                                                                          25,                                                                                          11,                                                                                         -11,
   8,                                                                                           7,                                                                                          -9,                                                                                          10,
   8,                                                                                          10,                                                                                          54,                                                                                         -51,
 -13,                                                                                          10,                                                                                         -14,                                                                                           3,
   6,                                                                                           5,                                                                                          54,                                                                                         -53,
 -18,                                                                                           3,                                                                                          -1,                                                                                           4,
  -3,                                                                                          68,                                                                                         -59,                                                                                         -11,
  15,                                                                                          -8,                                                                                          62,                                                                                         -54,
 -17,                                                                                          17,                                                                                          -9,                                                                                          -6,
  -2,                                                                                           8,                                                                                           0,                                                                                          12,
 -17,                                                                                          -7,                                                                                          13,                                                                                          -8,
   4,                                                                                          -5,                                                                                          10,                                                                                          -1,
 -13,                                                                                         -17,                                                                                          17,                                                                                          -9,
  -6,                                                                                          40,                                                                                         -35,                                                                                          12,
   2,                                                                                         -19,                                                                                          11,                                                                                          -6,
   1,                                                                                          -1,                                                                                          19,                                                                                         -17,
  -2,                                                                                         -17,                                                                                          17,                                                                                          -9,
  -6,                                                                                          21,                                                                                         -10,                                                                                           5,
 -17,                                                                                          17,                                                                                          -9,                                                                                          -6,
  33,                                                                                         -33,                                                                                          19,                                                                                         -19,
  -1,                                                                                           2,                                                                                          -3,                                                                                          12,
   2,                                                                                         -19,                                                                                          11,                                                                                          -6,
   1,                                                                                          -9,                                                                                          10,                                                                                          16,
 -21,                                                                                          -4,                                                                                           8
    };
    /**
     * Rebuilds a string: the first code is 45 + temp, and each next code subtracts the next table
     * entry, starting at encodedStrings[5 + position]. The result has finalVal + 1 characters,
     * read as unsigned codes through String(byte[], 0), and is interned. As arithmetic only: a
     * temp of 20 starts at 65, and a next entry of -3 gives 68.
     */
    private static final String decodeString(int position,int finalVal,int temp){
        int index = 4 + position, i=0,key = 45+temp;
        byte[] var = new byte[finalVal + 1];
        if(encodedStrings==null){
            key += -index;
        }
        do
        {
            // The cast keeps only the low 8 bits. A finalVal of -1 gives an empty array and fails
            // on this first store; a finalVal below -1 throws NegativeArraySizeException one line
            // earlier.
            var[i++] = (byte)key;
            if (i == var.length)
            {
                String finalString = new String(var, 0);
                return finalString.intern();

            }
            index+=1;
            // Subtracts rather than adds, the reverse of decodeKey, and uses no offset of 10.
            key+= -encodedStrings[index];
        } while(true);
    }
    /**
     * Compile-time constant 71, inlined into the seed-based arguments in addCalendarEvent: seed |
     * 24 is 95, seed | 160 is 231, seed + 4 is 75 and seed - 2 is 69.
     */
    private static final int seed = 71;
    
}
