/*
 * Stand-in for LimitedTextField of the outside DraganBjedov.guiComp component library, which no
 * registry serves: a JTextField that takes no typed or pasted text beyond its limit.
 */
package DraganBjedov.guiComp;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class LimitedTextField extends JTextField {

    private int limit = Integer.MAX_VALUE;

    public LimitedTextField() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                // Text that would pass the limit is refused whole; the text already there stays.
                if (text == null || fb.getDocument().getLength() - length + text.length() <= limit) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
    }

    /**
     * Sets the most characters the field takes; text already there is not cut.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }
}
