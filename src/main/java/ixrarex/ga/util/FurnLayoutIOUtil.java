/*
 * Converts layout genotypes, given as rows of furniture id, x gene, y gene and rotation steps, to
 * and from text. It reads and writes that text to files chosen in Swing dialogs. Text is turned
 * back into entries only by parse, which checks the whole string against SET and then walks its
 * entries with ENTRY_PATTERN. loadGenotype relies on parse leaving the individual unchanged on
 * failure. Both dialogs share the last approved directory.
 */
package ixrarex.ga.util;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnCache;
import ixrarex.ga.FurnEntry;
import ixrarex.ga.FurnEntryList;
import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.RoomVector;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Text forms of a layout genotype, one row per entry: furniture id, x gene, y gene, rotation steps.
 * The set form, "{(id,x,y,rot),(id,x,y,rot)}", is the one that is parsed and saved.
 */
public final class FurnLayoutIOUtil {

    private static final Logger LOGGER = Logger.getLogger(FurnLayoutIOUtil.class.getName());
    /**
     * One entry: four integers, each with an optional minus sign, inside parentheses with no
     * spaces. Spaces are removed before any match.
     */
    private static final String ENTRY = "\\((-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+)\\)";
    /**
     * Braces around zero or more entries separated by commas. "{}" matches, so an empty layout is
     * valid text.
     */
    private static final Pattern SET = Pattern.compile("\\{(" + ENTRY + "(," + ENTRY + ")*)?\\}");
    /**
     * Used with find only after SET has accepted the whole string, so each match is a well-formed
     * entry.
     */
    private static final Pattern ENTRY_PATTERN = Pattern.compile(ENTRY);

    /**
     * Static and shared by saving and loading; it starts at the working directory and changes only
     * after a dialog is approved.
     */
    private static File lastDir = new File(".");

    private FurnLayoutIOUtil() {
    }

    /**
     * Each row needs at least four columns. For example, rows {5,1,2,3} and {7,0,0,1} give
     * "[5:(1,2,3), 7:(0,0,1)]"; parse does not accept this form.
     */
    public static void writeSimpleGenotype(long[][] genotype, StringBuilder sb) {
        sb.append('[');
        for (int i = 0; i < genotype.length; i++) {
            sb.append(i > 0 ? ", " : "").append(genotype[i][0]).append(":(").append(genotype[i][1]).append(',')
                    .append(genotype[i][2]).append(',').append(genotype[i][3]).append(')');
        }
        sb.append(']');
    }

    /**
     * Locale.ENGLISH fixes the decimal separator to a dot. An unevaluated individual shows "N/A".
     */
    public static void writeFitness(FurnLayoutIndividual ind, StringBuilder sb) {
        sb.append(" Fitness: ");
        if (!ind.isEvaluated()) {
            sb.append("N/A");
        } else if (ind.getMinFitness() != ind.getMaxFitness()) {
            sb.append(String.format(Locale.ENGLISH, "[%.2f;%.2f]", ind.getMinFitness(), ind.getMaxFitness()));
        } else {
            sb.append(String.format(Locale.ENGLISH, "%.2f", ind.getFitness()));
        }
    }

    /**
     * The same rows give "{(5,1,2,3),(7,0,0,1)}", which matches SET and can be parsed back.
     */
    public static void writeSimpleGenotypeSet(long[][] genotype, StringBuilder sb) {
        sb.append('{');
        for (int i = 0; i < genotype.length; i++) {
            sb.append(i > 0 ? "," : "").append('(').append(genotype[i][0]).append(',').append(genotype[i][1])
                    .append(',').append(genotype[i][2]).append(',').append(genotype[i][3]).append(')');
        }
        sb.append('}');
    }

    public static String printSimpleGenotype(long[][] genotype) {
        // Right-aligned fixed-width columns under a header row; %n writes the platform line
        // separator.
        StringBuilder sb = new StringBuilder(String.format("%10s %8s %8s %8s%n", "furniture", "x", "y", "rotation"));
        for (long[] row : genotype) {
            sb.append(String.format("%10d %8d %8d %8d%n", row[0], row[1], row[2], row[3]));
        }
        return sb.toString();
    }

    /**
     * Replaces the entries of ind by those of the set form in text. On bad text or an unknown
     * furniture id it returns false and leaves ind as it was.
     */
    public static boolean parse(FurnLayoutIndividual ind, String text) {
        // Removing all whitespace lets "{ (1, 2,3,4) }" match. A null text throws
        // NullPointerException here.
        String s = text.replaceAll("\\s", "");
        if (!SET.matcher(s).matches()) {
            return false;
        }
        // Entries are collected apart from ind, so ind stays unchanged until every entry has been
        // resolved.
        FurnEntryList entries = new FurnEntryList();
        Matcher m = ENTRY_PATTERN.matcher(s);
        try {
            while (m.find()) {
                // The furniture is looked up in the FurnCache by id.
                Furniture f = FurnCache.getInstance().getFurniture(Long.valueOf(m.group(1)));
                if (f == null) {
                    // An unknown id stops the parse before ind is touched.
                    return false;
                }
                entries.add(new FurnEntry(new RoomVector(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                        Integer.parseInt(m.group(4))), f));
            }
        } catch (NumberFormatException ex) {
            // Reached when the id is too large for a long or a gene is too large for an int,
            // although both passed the digit pattern.
            return false;
        }
        // Clear and then addAll replace all entries; "{}" leaves ind with no entries.
        ind.getFurnitures().clear();
        ind.getFurnitures().addAll(entries);
        return true;
    }

    /**
     * Asks for a file and writes the genotype of ind into it.
     * 
     * @return true if the file was written
     */
    public static boolean saveGenotype(Component parent, FurnLayoutIndividual ind) {
        JFileChooser fc = new JFileChooser(lastDir);
        if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        // Remembered only after approval, so a cancelled dialog keeps the earlier directory.
        lastDir = fc.getCurrentDirectory();
        try {
            // Writes the text as UTF-8; Files.write creates the file or truncates an existing one.
            Files.write(fc.getSelectedFile().toPath(), ind.getGenotypeString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException ex) {
            // A failure is logged, shown to the user and reported as false.
            LOGGER.log(Level.SEVERE, "Failed to save genotype", ex);
            JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error writing file", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Asks for a file and fills ind with the genotype read from it.
     * 
     * @return ind, or null on cancel or error
     */
    public static FurnLayoutIndividual loadGenotype(Component parent, FurnLayoutIndividual ind) {
        JFileChooser fc = new JFileChooser(lastDir);
        if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        lastDir = fc.getCurrentDirectory();
        try {
            // Reads the whole file as UTF-8. When parse fails, ind keeps its earlier entries.
            if (parse(ind, new String(Files.readAllBytes(fc.getSelectedFile().toPath()), StandardCharsets.UTF_8))) {
                return ind;
            }
            // Falls through to return null after the warning.
            JOptionPane.showMessageDialog(parent, "The file holds no valid genotype", "Error reading file",
                    JOptionPane.WARNING_MESSAGE);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Failed to load genotype", ex);
            JOptionPane.showMessageDialog(parent, ex.getMessage(), "Error reading file", JOptionPane.ERROR_MESSAGE);
        }
        // Null covers cancel, an unparsable file and a read failure alike.
        return null;
    }
}
