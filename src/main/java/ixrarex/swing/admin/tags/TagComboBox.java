/*
 * Combo box of every TagType, sorted by descending ranking, so the highest-ranked type comes first
 * and is selected by default.
 */
package ixrarex.swing.admin.tags;

import ixrarex.entities.TagType;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * TagComboBox lists the tag types in a consistent order, highest ranking first
 */
public class TagComboBox extends JComboBox {

	public TagComboBox() {
		super();
		TagType[] tags = TagType.values();
		Arrays.sort(tags, new Comparator<TagType>() {
			@Override
			public int compare(TagType o1, TagType o2) {
				// Taking o1 from o2 puts higher rankings first; rankings 1 and 3 sort as 3, then
				// 1.
				return o2.getRanking() - o1.getRanking();
			}
		});
		this.setModel(new DefaultComboBoxModel<TagType>(tags));
	}

	public TagType getSelectedTagType() {
		return (TagType) this.getSelectedItem();
	}
}
