/*
 * Static checks used by the providers and network code: a whitelist check of selection strings and
 * two network-state queries. checkSelection splits the selection into tokens with a single regular
 * expression. It lets through only quoted literals, numbers, listed operators, SQL keywords and
 * whitelisted column names. isNetworkAvailable delegates to NetworkUtils. isRoaming asks
 * TelephonyManager, narrowed to one subscription when a non-negative id is given.
 */
package com.hihonor.android.tallavex.provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks for the providers and network users. checkSelection: every column a caller's selection
 * names must be in the table's whitelist, so callers cannot reach other columns or tables through
 * it. Values belong in selectionArgs ("?"); quoted literals and numbers are allowed.
 */
public final class NetworkStateChecker {
    /**
     * The alternatives, tried in order, are: a single-quoted literal with '' as an escaped quote,
     * an ASCII word, a number with an optional fraction, or any one non-space character. For
     * example, "status=? AND title='it''s'" yields status, =, ?, AND, title, =, 'it''s'.
     */
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|[A-Za-z_][A-Za-z0-9_]*|\\d+(?:\\.\\d+)?|\\S");

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "AND", "OR", "NOT", "IS", "NULL", "LIKE", "IN", "BETWEEN", "ESCAPE"));

    /**
     * Each symbol is checked alone, so "<=", "!=" and "<>" pass as two tokens. Symbols not listed
     * here, such as ";", "-" or "*", are rejected.
     */
    private static final Set<String> OPERATORS = new HashSet<>(Arrays.asList(
            "=", "<", ">", "!", "(", ")", ",", "?", "%"));

    private NetworkStateChecker() {
    }

    /**
     * Throws when the selection names a column outside the whitelist or holds anything but
     * columns, keywords, operators, parameters and literals. A null or empty selection passes.
     *
     * @param selection the selection of a query, update or delete
     * @param columns the table's column whitelist
     * @throws IllegalArgumentException when the selection is not allowed
     */
    public static void checkSelection(String selection, Set<String> columns) {
        if (selection == null || selection.trim().isEmpty()) {
            return;
        }
        Matcher matcher = TOKEN.matcher(selection);
        while (matcher.find()) {
            String token = matcher.group();
            char first = token.charAt(0);
            // A token starting with a quote is a whole literal and one starting with a digit is a
            // whole number, so their contents never meet the whitelist.
            if (first == '\'' || Character.isDigit(first) || OPERATORS.contains(token)) {
                continue;
            }
            if (Character.isLetter(first) || first == '_') {
                // Keywords match in any case, but column names must match the whitelist's case
                // exactly. With {status}, "status is null" passes while "STATUS=1" throws.
                if (KEYWORDS.contains(token.toUpperCase(Locale.ROOT)) || columns.contains(token)) {
                    continue;
                }
                throw new IllegalArgumentException("column not allowed in selection: " + token);
            }
            // Reached by any single symbol outside OPERATORS, for example ";" in "status=1;".
            throw new IllegalArgumentException("character not allowed in selection: " + token);
        }
    }

    /**
     * @return true when a network is connected
     */
    public static boolean isNetworkAvailable(android.content.Context context) {
        return com.hihonor.basemodule.net.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * @return true when the phone is roaming on the network of the given subscription
     */
    public static boolean isRoaming(android.content.Context context, int subId) {
        android.telephony.TelephonyManager manager =
                context.getSystemService(android.telephony.TelephonyManager.class);
        if (manager == null) {
            return false;
        }
        // A negative subId, such as -1, leaves the manager on the default subscription.
        if (subId >= 0) {
            manager = manager.createForSubscriptionId(subId);
        }
        return manager.isNetworkRoaming();
    }
}
