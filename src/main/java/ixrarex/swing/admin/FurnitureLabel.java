/*
 * Shows one furniture record as a bordered card with its image, bold name, description, item
 * number, price, dimensions, ID, change date and tag links. setFurniture copies every field from
 * the record into the labels and rebuilds the tooltip and the tag HTML from the record's tags.
 * When a browser is passed in, the card turns into an editor. Left-clicking a field opens a
 * dialog, and a changed value is written to the record's metadata and saved through FurnDBManager.
 * Tag links start a browser search, the ".." button edits tags, and right-click or double-click on
 * the card open the popup menu or the viewer. With no browser, none of these listeners is
 * attached.
 */
package ixrarex.swing.admin;

import com.jme3.math.Vector3f;

import ixrarex.entities.Furniture;
import ixrarex.entities.Tag;
import ixrarex.furndb.FurnDBManager;
import ixrarex.swing.admin.tags.EditFurnitureTagsPanel;
import ixrarex.swing.admin.viewer.IFurnitureViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A JLabel used as a GridBagLayout container. Tag-link events reach hyperlinkUpdate only in editor
 * mode.
 */
public class FurnitureLabel extends JLabel implements HyperlinkListener {
    private final static Logger LOGGER = Logger.getLogger(FurnitureLabel.class.getName());
    
    private final ImageIcon icon;
    private final JLabel nameLabel;
    private final JLabel descriptionLabel;
    private final JLabel dateLabel;
    private final JLabel idLabel;
    private final JLabel itemNumberLabel;
    private final JLabel priceLabel;
    private final JLabel dimensionsLabel;
    private final JEditorPane tagPane;
    private final Font normalFont;
    private final Font disabledFont;
    /**
     * Normal and disabled styles switch per field. Placeholder texts such as "No Description" get
     * the italic font and the light grey colour.
     */
    private final Color normalColor = Color.BLACK;
    private final Color disabledColor = Color.LIGHT_GRAY;
    /**
     * Two fixed decimals for price and dimensions, e.g. 12.5 becomes "12.50".
     */
    private final NumberFormat floatFormat = new DecimalFormat("0.00");
    /**
     * Both builders are reused on every setFurniture call and emptied with setLength(0) before
     * they are filled.
     */
    private final StringBuilder toolTipBuilder = new StringBuilder();
    private final StringBuilder tagsBuilder = new StringBuilder();
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final IFurnitureBrowser browser;
    private final IFurnitureViewer viewer;
    /**
     * Editor mode depends only on the browser being non-null; the viewer has no effect on it.
     */
    private final boolean isEditor;
    /**
     * The record currently shown. It stays null until setFurniture is called, and every edit
     * handler checks it before acting.
     */
    private Furniture furniture;
    
    /**
     * A card with no browser and no viewer is read-only: no edit, link or popup listeners are
     * attached.
     */
    public FurnitureLabel() {
        this(null, null);
    }
    
    public FurnitureLabel(IFurnitureBrowser browser, IFurnitureViewer viewer) {
        this.browser = browser;
        this.viewer = viewer;
        this.isEditor = browser != null;
        
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setFocusable(false);
        setLayout(new GridBagLayout());
        
        // One constraints object is changed row by row. GridBagLayout copies the constraints when
        // a component is added, so changing it afterwards does not affect rows already placed.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(10, 10, 2, 10);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The icon spans both columns, as do the name, description and item-number rows below it.
        constraints.gridwidth = 2;
        
        // icon
        icon = new ImageIcon();
        add(new JLabel(icon), constraints);
        
        // From here on weighty stays 0 for every outer row, so the icon row is the only one that
        // takes extra vertical space.
        constraints.weighty = 0;
        constraints.insets = new Insets(5, 10, 5, 10);
        constraints.gridy++;
        
        // name
        nameLabel = new JLabel();
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        add(nameLabel, constraints);
        constraints.gridy++;
        
        // description
        descriptionLabel = new JLabel();
        add(descriptionLabel, constraints);
        constraints.gridy++;
        
        // item number
        itemNumberLabel = new JLabel();
        add(itemNumberLabel, constraints);
        constraints.gridy++;
        
        // price
        constraints.gridwidth = 1;
        add(new JLabel("Price"), constraints);
        constraints.gridx++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        priceLabel = new JLabel();
        add(priceLabel, constraints);
        constraints.gridx = 0;
        constraints.gridy++;
        
        // dims
        constraints.anchor = GridBagConstraints.WEST;
        add(new JLabel("Dimensions (w,h,l)"), constraints);
        constraints.gridx++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        dimensionsLabel = new JLabel();
        add(dimensionsLabel, constraints);
        // The description label's default font is the base for the normal, italic placeholder and
        // 10pt ID/date fonts.
        normalFont = descriptionLabel.getFont();
        disabledFont = normalFont.deriveFont(Font.ITALIC);
        constraints.gridx = 0;
        constraints.gridy++;
        
        // additional info
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 10, 0, 10);
        
        idLabel = new JLabel();
        idLabel.setFont(normalFont.deriveFont(10f));
        add(idLabel, constraints);
        constraints.gridy++;
        
        dateLabel = new JLabel();
        dateLabel.setFont(normalFont.deriveFont(10f));
        add(dateLabel, constraints);
        
        // tags
        JPanel tagPanel = new JPanel();
        tagPanel.setOpaque(false);
        
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(10, 10, 10, 10);
        add(tagPanel, constraints);
        
        tagPanel.setLayout(new GridBagLayout());
        // A fresh constraints object for the inner tag grid: a strut in column 0, the HTML pane in
        // column 1 and the button or spacer in column 2.
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        // The 50-pixel vertical strut gives the tag row a minimum height even when there are no
        // tags.
        tagPanel.add(Box.createVerticalStrut(50), constraints);
        
        tagPane = new JEditorPane();
        tagPane.setContentType("text/html");
        tagPane.setEditable(false);
        tagPane.setEditorKit(new HTMLEditorKit());
        // Makes the HTML pane use the font and foreground set on the component, which setFurniture
        // switches between the normal and "No Tags" styles.
        tagPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        tagPane.setFont(normalFont);
        constraints.gridx++;
        constraints.weightx = 1;
        tagPanel.add(tagPane, constraints);
        
        // The third column sits at the bottom edge and does not stretch.
        constraints.gridx++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weighty = 0;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.SOUTH;
        
        // Editor mode: each field label opens its own edit dialog on a left-button release, and
        // the card itself gets the popup and double-click listener.
        if (isEditor) {
            JButton addTagButton = new JButton(new ActionAddTag());
            addTagButton.setMargin(new Insets(1, 1, 1, 1));
            tagPanel.add(addTagButton, constraints);
            // The link listener is attached only here, where browser is non-null, because
            // hyperlinkUpdate calls the browser directly.
            tagPane.addHyperlinkListener(this);
            
            // listen editor events
            nameLabel.addMouseListener(new MouseAdapter() {
                // Only a left-button release on the label triggers editing; other buttons fall
                // through to nothing.
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        editName();
                    }
                }
            });
            descriptionLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        editDescription();
                    }
                }
            });
            itemNumberLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        editItemNumber();
                    }
                }
            });
            priceLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        editPrice();
                    }
                }
            });
            dimensionsLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        editDimension();
                    }
                }
            });
            // listen pop up events
            addMouseListener(new PopUpMouseListener());
        } else {
            // Read-only mode puts a 15-pixel spacer where the button would sit, so the tag pane
            // keeps room on its right.
            tagPanel.add(Box.createHorizontalStrut(15), constraints);
        }
    }
    
    /**
     * A link's description is its href, and setFurniture sets the href to the tag name. So
     * activating the link for tag "Chair" calls searchByTag("Chair"). Hover events are ignored.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            this.browser.searchByTag(e.getDescription());
        }
    }
    
    /**
     * Replaces the record shown on the card. On null, every text label and the tooltip are set to
     * "", while the icon and the tag pane are not touched. On a record, every field is refilled
     * and the styles are reset for each field, because the same card can be reused for a different
     * record.
     */
    public void setFurniture(Furniture f) {
        this.furniture = f;
        if (f == null) {
            nameLabel.setText("");
            descriptionLabel.setText("");
            itemNumberLabel.setText("");
            priceLabel.setText("");
            dimensionsLabel.setText("");
            idLabel.setText("");
            dateLabel.setText("");
            setToolTipText("");
        } else {
            // The image is replaced only when the record has one, so a record without an image
            // leaves the icon as it was.
            if (f.getImage() != null) {
                icon.setImage(f.getImage());
            }
            nameLabel.setText(f.getMetaData().getName());
            String descr = f.getMetaData().getDescription();
            // A null or empty description shows the grey italic placeholder. The else branch
            // restores the normal style, which a previous record may have changed.
            if (descr == null || descr.isEmpty()) {
                descr = "No Description";
                descriptionLabel.setFont(disabledFont);
                descriptionLabel.setForeground(disabledColor);
            } else {
                descriptionLabel.setFont(normalFont);
                descriptionLabel.setForeground(normalColor);
            }
            descriptionLabel.setText(descr);
            String itemNumber = f.getMetaData().getItemNumber();
            if (itemNumber == null || itemNumber.isEmpty()) {
                itemNumber = "No Item Number";
                itemNumberLabel.setFont(disabledFont);
                itemNumberLabel.setForeground(disabledColor);
            } else {
                itemNumberLabel.setFont(normalFont);
                itemNumberLabel.setForeground(normalColor);
            }
            itemNumberLabel.setText(itemNumber);
            // The price is shown with two decimals, e.g. 1234.5 becomes "1234.50".
            priceLabel.setText(floatFormat.format(f.getMetaData().getPrice()));
            Vector3f d = f.getMetaData().getDimension();
            // The components are shown in x, y, z order to match the "w,h,l" caption, e.g. (0.8,
            // 1.2, 2) becomes "0.80, 1.20, 2.00".
            dimensionsLabel.setText("" + floatFormat.format(d.getX()) + ", " + floatFormat.format(d.getY()) + ", " + floatFormat.format(d.getZ()));
            // The ID and date labels use HTML only to make their captions bold.
            idLabel.setText("<html><b>ID:</b> " + f.getId() + "</html>");
            dateLabel.setText("<html><b>Changed:</b> " + df.format(f.getDate()) + "</html>");
            toolTipBuilder.setLength(0);
            tagsBuilder.setLength(0);
            tagsBuilder.append("<html><body>");
            // Copying into a TreeSet sorts the tags by their natural ordering and drops any that
            // compare as equal. Tag must therefore be Comparable, or a ClassCastException is
            // thrown.
            Iterator<Tag> it = new TreeSet<>(f.getMetaData().getTags()).iterator();
            // The first hasNext check picks the heading and the pane style before the loop
            // consumes the iterator.
            if (it.hasNext()) {
                tagPane.setFont(normalFont);
                tagPane.setForeground(normalColor);
                toolTipBuilder.append("<html><b>Tags</b><table>");
            } else {
                tagsBuilder.append("No Tags");
                tagPane.setFont(disabledFont);
                tagPane.setForeground(disabledColor);
                toolTipBuilder.append("<html><b>No Tags</b><table>");
            }
            // Each tag adds a type/name row to the tooltip table and a link, named after the tag,
            // to the pane. A comma is added only when another tag follows, so tags A and B give
            // "A, B" with no trailing comma.
            while (it.hasNext()) {
                Tag t = it.next();
                toolTipBuilder.append("<tr><td>");
                toolTipBuilder.append(t.getType());
                toolTipBuilder.append("</td><td>");
                toolTipBuilder.append(t.getName());
                toolTipBuilder.append("</td></tr>");
                tagsBuilder.append("<a href=\"");
                tagsBuilder.append(t.getName());
                tagsBuilder.append("\"/>");
                tagsBuilder.append(t.getName());
                tagsBuilder.append("</a>");
                if (it.hasNext()) {
                    tagsBuilder.append(", ");
                }
            }
            toolTipBuilder.append("</table></html>");
            setToolTipText(toolTipBuilder.toString());
            
            tagsBuilder.append("</body></html>");
            tagPane.setText(tagsBuilder.toString());
        }
    }
    
    /**
     * A name must be non-empty: an empty entry, a cancelled dialog or unchanged text all leave the
     * record unsaved. The label text is not updated in this method.
     */
    private void editName() {
        if (furniture != null) {
            String s = editText(nameLabel);
            if (s != null && !s.isEmpty()) {
                furniture.getMetaData().setName(s);
                FurnDBManager.getInstance().saveFurniture(furniture, true);
            }
        }
    }
    
    /**
     * Unlike the name, the description may be set to an empty string. Only null, meaning cancelled
     * or unchanged, skips the save.
     */
    private void editDescription() {
        if (furniture != null) {
            String s = editText(descriptionLabel);
            if (s != null) {
                furniture.getMetaData().setDescription(s);
                FurnDBManager.getInstance().saveFurniture(furniture, true);
            }
        }
    }
    
    private void editItemNumber() {
        if (furniture != null) {
            String s = editText(itemNumberLabel);
            if (s != null) {
                furniture.getMetaData().setItemNumber(s);
                FurnDBManager.getInstance().saveFurniture(furniture, true);
            }
        }
    }
    
    private void editPrice() {
        if (furniture != null) {
            Double d = editPrice(furniture);
            if (d != null) {
                furniture.getMetaData().setPrice(d);
                FurnDBManager.getInstance().saveFurniture(furniture, true);
            }
        }
    }
    
    private void editDimension() {
        if (furniture != null) {
            Vector3f d = editDimension(furniture);
            if (d != null) {
                furniture.getMetaData().setDimension(d);
                FurnDBManager.getInstance().saveFurniture(furniture, true);
            }
        }
    }
    
    /**
     * Asks for new text, prefilled with the label's current text. Returns null when the dialog is
     * cancelled or the text is unchanged. When the label shows a placeholder such as "No Item
     * Number", pressing OK without editing returns null, because the text equals the placeholder.
     */
    private String editText(JLabel label) {
        String textBefore = label.getText();
        String textAfter = (String)JOptionPane.
                showInputDialog(FurnitureLabel.this, "Type new text", "Edit text",
                                JOptionPane.QUESTION_MESSAGE, null, null, textBefore);
        if (!textBefore.equals(textAfter)) {
            return textAfter;
        }
        return null;
    }
    
    /**
     * Shows three spinners in the range 0 to 20 with step 1 and two-decimal editors. Returns null
     * on cancel, on unchanged values or on any exception. If a stored width is outside the range,
     * e.g. 25, the SpinnerNumberModel constructor throws IllegalArgumentException; it is logged
     * and null is returned.
     */
    private Vector3f editDimension(Furniture f) {
        Vector3f valueBefore = f.getMetaData().getDimension();
        try {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.insets = new Insets(5, 5, 5, 5);
            constraints.fill = GridBagConstraints.BOTH;
            // The heading spans six columns, one for each label and spinner of the three pairs
            // below it.
            constraints.gridwidth = 6;
            panel.add(new JLabel("Edit the dimensions"), constraints);
            
            constraints.gridx = 0;
            constraints.gridy++;
            constraints.gridwidth = 1;
            panel.add(new JLabel("Width:"), constraints);
            constraints.gridx++;
            JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(valueBefore.getX()),
                    Float.valueOf(0f), Float.valueOf(20f), Float.valueOf(1f)));
            widthSpinner.setEditor(new JSpinner.NumberEditor(widthSpinner, "0.00"));
            panel.add(widthSpinner, constraints);
            constraints.gridx++;
            panel.add(new JLabel("Height:"), constraints);
            constraints.gridx++;
            JSpinner heightSpinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(valueBefore.getY()),
                    Float.valueOf(0f), Float.valueOf(20f), Float.valueOf(1f)));
            heightSpinner.setEditor(new JSpinner.NumberEditor(heightSpinner, "0.00"));
            panel.add(heightSpinner, constraints);
            constraints.gridx++;
            panel.add(new JLabel("Length:"), constraints);
            constraints.gridx++;
            JSpinner lengthSpinner = new JSpinner(new SpinnerNumberModel(Float.valueOf(valueBefore.getZ()),
                    Float.valueOf(0f), Float.valueOf(20f), Float.valueOf(1f)));
            lengthSpinner.setEditor(new JSpinner.NumberEditor(lengthSpinner, "0.00"));
            panel.add(lengthSpinner, constraints);
            
            int n = JOptionPane.showConfirmDialog(FurnitureLabel.this, panel, "Edit dimensions", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // The values are read whatever button was pressed; the next check discards them unless
            // OK was chosen and at least one component changed.
            Vector3f newDim = new Vector3f((Float)widthSpinner.getValue(), (Float)heightSpinner.getValue(), (Float)lengthSpinner.getValue());
            if (n != JOptionPane.OK_OPTION || newDim.equals(valueBefore)) {
                return null;
            }
            return newDim;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "An error occured", e);
            return null;
        }
    }
    
    /**
     * Shows a price spinner in the range 0 to 10000 with step 0.01. A stored price above 10000 or
     * null makes the model constructor throw IllegalArgumentException, which is logged, and null
     * is returned. Cancel or an unchanged price also returns null.
     */
    private Double editPrice(Furniture f) {
        Double valueBefore = f.getMetaData().getPrice();
        try {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.insets = new Insets(5, 5, 5, 5);
            constraints.fill = GridBagConstraints.BOTH;
            panel.add(new JLabel("Edit the price"), constraints);
            constraints.gridy++;
            JSpinner spinner = new JSpinner(new SpinnerNumberModel(valueBefore, Double.valueOf(0d),
                    Double.valueOf(10000d), Double.valueOf(0.01d)));
            spinner.setEditor(new JSpinner.NumberEditor(spinner, "0.00"));
            panel.add(spinner, constraints);
            
            int n = JOptionPane.showConfirmDialog(FurnitureLabel.this, panel, "Edit price", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // The cast holds because the model was built from Double values, so it returns Double.
            Double valueNew = (Double)spinner.getValue();
            if (n != JOptionPane.OK_OPTION || valueNew.equals(valueBefore)) {
                return null;
            }
            return valueNew;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "An error occured", e);
            return null;
        }
    }
    
    /**
     * The ".." button opens EditFurnitureTagsPanel preloaded with the current tags. On OK the
     * selected tags, sorted and deduplicated through a TreeSet, are stored with
     * FurnDBManager.setFurnitureTags. Cancel changes nothing.
     */
    private class ActionAddTag extends AbstractAction {

        public ActionAddTag() {
            super("..");
            putValue(Action.SHORT_DESCRIPTION, "Edit tags for furniture");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (furniture != null) {
                EditFurnitureTagsPanel tp = new EditFurnitureTagsPanel();
                List<Tag> existingTags = new ArrayList<>(furniture.getMetaData().getTags());
                tp.addTags(existingTags);
                int n = JOptionPane.showConfirmDialog(null, tp,
                        "Edit tags for furniture", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                if (n == JOptionPane.OK_OPTION) {
                    List<Tag> tags = tp.getSelectedTags();
                    FurnDBManager.getInstance().setFurnitureTags(furniture, new TreeSet<>(tags));
                }
            }
        }
    }
    
    /**
     * A single right-click opens the popup menu at the click point, and a left double-click sends
     * the current record to the viewer. The event is consumed in every case, including clicks that
     * trigger neither action.
     */
    private class PopUpMouseListener extends MouseAdapter {
        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
                new FurnitureLabelPopupMenu(viewer, furniture).show(FurnitureLabel.this, e.getX(), e.getY());
            } else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                viewer.setFurniture(furniture);
            }
            e.consume();
        }
    }
}
