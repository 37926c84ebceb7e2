/*
 * Collects timestamped text entries and logs them as one block, each line showing milliseconds
 * since the start and since the previous entry. The current indent is applied to an entry at the
 * moment it is added. Pairs of markers turn the entries between them into a table whose column
 * widths are worked out at render time. Rendering logs at the report's level and does nothing when
 * there are no entries or the logger is not enabled for that level.
 */
package at.co.rensator.usermgmt.util;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TimingReport {

    private final String name;
    private long startTime;
    private ArrayList<Entry> entries;

    /**
     * depth counts open indent levels, and indent holds depth copies of INDENT. Both are read when
     * an Entry is created.
     */
    int depth = 0;
    String indent = "";

    /**
     * Defaults to DEBUG; the setLevel and mark methods raise it.
     */
    private Level level = Level.DEBUG;

    private static final String EMPTY_STRING = "";
    /**
     * This is not a compile-time constant, so the static block must stay above SIMPLE_FORMAT. That
     * pattern is built during class initialization and would otherwise end in "null".
     */
    static final String LINE_SEPARATOR;
    static {
        LINE_SEPARATOR = System.getProperty("line.separator");
    }
    private static final String INDENT = "    ";

    public TimingReport(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
        this.entries = new ArrayList<TimingReport.Entry>();
    }

    /**
     * (Re)starts the clock: the durations of the report are measured from now on.
     */
    public void start() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Synchronized with addMarker and renderTo, which share the entries list. The varargs array is
     * kept and changed by Entry, not copied.
     */
    public synchronized void addEntry(String... messages) {
        entries.add(new Entry(messages));
    }

    /**
     * Adds a single line of text.
     */
    public void addText(String text) {
        addEntry(text);
    }

    /**
     * Adds a row of columns; rows between two separators are aligned as a table.
     */
    public void addRow(String... columns) {
        addEntry(columns);
    }

    /**
     * Adds the single shared TAB_MARKER instance. Rendering recognises it by reference, so a
     * marker is never mistaken for a text entry.
     */
    public synchronized void addMarker() {
        entries.add(TAB_MARKER);
    }

    /**
     * Marks the start or end of a table area (see {@link #addRow(String...)}).
     */
    public void addSeparator() {
        addMarker();
    }

    /**
     * Indents the following entries one level deeper (true) or one level less (false).
     */
    public void setIndented(boolean indented) {
        changeIndent(indented);
    }

    /**
     * Rebuilds indent from depth on each call, so depth 2 gives eight spaces. Calls should pair
     * true with false; a depth below zero gives no indent.
     */
    public void changeIndent(boolean deeper) {
        if (deeper) {
            depth++;
        } else {
            depth--;
        }
        if (depth == 0) {
            indent = "";
        } else {
            indent = "";
            for (int i = 0; i < depth; i++) {
                indent += INDENT;
            }
        }
    }

    /**
     * Does not clear the entries, so a second close logs the same report again.
     */
    public void close() {
        render();
    }

    /**
     * Finishes the report and logs it.
     */
    public void finish() {
        close();
    }

    /**
     * Logs the report.
     */
    public void print() {
        render();
    }

    public String render() {
        return renderTo(LogUtils.logger);
    }

    private synchronized String renderTo(Logger logger) {
        // Returning null here means nothing is logged and no table widths are computed.
        if (entries.isEmpty()) {
            return null;
        }
        if (!logger.isEnabledFor(level)) {
            return null;
        }
        {
            // First pass over table areas: the first marker opens an area, the next closes it, and
            // each entry inside gets the area's shared ColumnFormat and widens its columns.
            // Example: rows ("a","bbb") and ("cc","") give widths 2 and 3. An empty cell still
            // counts as width 1.
            if (entries.contains(TAB_MARKER)) {
                ArrayList<Integer> columnWidths = null;
                ColumnFormat columnFormat = null;

                Iterator<Entry> i = entries.iterator();
                while (i.hasNext()) {
                    Entry entry = i.next();
                    if (columnWidths == null) {
                        // search for start marker
                        if (entry == TAB_MARKER) {
                            columnWidths = new ArrayList<Integer>();
                            columnFormat = new ColumnFormat();
                        }
                        continue;
                    }
                    if (entry == TAB_MARKER) {
                        // end of tab area
                        columnFormat.setWidths(columnWidths.toArray(new Integer[columnWidths.size()]));
                        columnWidths = null;
                        continue;
                    }
                    // set format to entry
                    entry.format = columnFormat;

                    for (int j = 0; j < entry.messages.length; j++) {
                        // Widths include the indent that Entry placed in front of the first
                        // column.
                        int width = String.valueOf(entry.messages[j]).length();
                        if (width == 0) {
                            width = 1;
                        }
                        if (columnWidths.size() < j + 1) {
                            columnWidths.add(width);
                        } else if (columnWidths.get(j).intValue() < width) {
                            columnWidths.set(j, width);
                        }
                    }
                }
                if (columnWidths != null) {
                    // a tab area without an end marker ends with the report
                    columnFormat.setWidths(columnWidths.toArray(new Integer[columnWidths.size()]));
                }
            }
        }
        StringBuilder output = new StringBuilder("UM ").append(name).append(", duration (ms):").append(
                LINE_SEPARATOR);
        Formatter formatter = new Formatter(output);
        try {
            HashMap<String, Long> timeStampsOfGroups = new HashMap<String, Long>();
            // Group timestamps are keyed by entry.group, which is always null, so args[1] is the
            // time since the previous entry (or since start for the first). Example: with start
            // 1000 and entries at 1005 and 1012, the rows print 5|5 and 12|7.
            timeStampsOfGroups.put(null, startTime);
            boolean nominalTabStyle = false;
            final Iterator<Entry> i = entries.iterator();
            while (i.hasNext()) {
                Entry entry = i.next();
                if (entry == TAB_MARKER) {
                    if (nominalTabStyle) {
                        nominalTabStyle = false;
                    } else {
                        nominalTabStyle = true;
                    }
                    continue;
                }
                long stamp = entry.timestamp;
                // Entries outside a table use SIMPLE_FORMAT with one column, so only messages[0]
                // is printed. Surplus messages are dropped, and missing ones are filled with empty
                // strings.
                int columnCount = entry.resolveFormat().columnCount;
                Object[] args = new Object[columnCount + 2];
                args[0] = (stamp - startTime);
                Long groupStamp = timeStampsOfGroups.get(entry.group);
                if (groupStamp == null) {
                    groupStamp = startTime;
                }
                args[1] = (stamp - groupStamp);
                int messageOffset = 2;
                for (int j = 0; j < columnCount; j++) {
                    String s = EMPTY_STRING;
                    if (j < entry.messages.length) {
                        s = entry.messages[j];
                    }
                    args[j + messageOffset] = s;
                }
                formatter.format(entry.resolveFormat().pattern, args);
                timeStampsOfGroups.put(entry.group, stamp);
            }

        } finally {
            formatter.close();
        }
        String rendered = output.toString();
        logger.log(level, rendered);
        return rendered;
    }

    public void setLevelInfo() {
        this.level = Level.INFO;
    }

    public void setLevelWarn() {
        this.level = Level.WARN;
    }

    public void setLevelError() {
        this.level = Level.ERROR;
    }

    public void setLevelFatal() {
        this.level = Level.FATAL;
    }

    /**
     * Marks the report as warning (logged on level WARN).
     */
    public void markWarning() {
        setLevelWarn();
    }

    /**
     * Marks the report as failed (logged on level ERROR).
     */
    public void markFailed() {
        setLevelError();
    }

    /**
     * marks the start and end of a tab area
     */
    private static final Entry TAB_MARKER = new TimingReport("TAB").new Entry("");

    private class Entry {
        final String[] messages;
        final long timestamp;
        ColumnFormat format;
        /**
         * Always null, so every entry belongs to the same timing group.
         */
        final String group = null;

        Entry(String... messages) {
            this.timestamp = System.currentTimeMillis();
            this.messages = messages;
            // The indent is applied at creation, so changeIndent affects only later entries. Null
            // messages become empty strings, and a null first message becomes just the indent.
            if ((TimingReport.this.depth > 0) && (messages.length > 0)) {
                if (messages[0] == null) {
                    messages[0] = TimingReport.this.indent;
                } else {
                    messages[0] = TimingReport.this.indent + messages[0];
                }
            }
            for (int i = 0; i < messages.length; i++) {
                if (messages[i] == null) {
                    messages[i] = EMPTY_STRING;
                }
            }
        }

        ColumnFormat resolveFormat() {
            if (format != null) {
                return format;
            } else {
                return SIMPLE_FORMAT;
            }
        }
    }

    /**
     * single column format for entries outside a tab area
     */
    static final ColumnFormat SIMPLE_FORMAT = new TimingReport("SIMPLE_FORMAT").new ColumnFormat(200);

    private class ColumnFormat {
        String pattern;
        int columnCount;

        /**
         * The two header columns hold milliseconds since start and milliseconds since the previous
         * entry.
         */
        private static final String HEADER_PATTERN = "%-7s | %-6s ";

        ColumnFormat(Integer... widths) {
            setWidths(widths);
        }

        /**
         * Each width adds one left-justified column after the two header columns. Example: widths
         * 2 and 3 give "%-7s | %-6s | %-2s | %-3s " plus the line separator.
         */
        void setWidths(Integer... widths) {
            StringBuilder sb = new StringBuilder(HEADER_PATTERN);
            for (Integer width : widths) {
                sb.append("| %-").append(width).append("s ");
            }
            sb.append(LINE_SEPARATOR);
            pattern = sb.toString();
            this.columnCount = widths.length;
        }
    }

}
