/*
 * Converts a typed value into another form inside a Swing window with two tabs. On the first tab,
 * the two input fields are parsed into Value objects held in inNumerator and inDenominator. The
 * two alignment fields are checked by parsing but kept as raw strings in algnNumerator and
 * algnDenominator. Each process method updates one of these four fields and then calls showResult,
 * which divides, formats and splits the result into the two read-only output fields. The second
 * tab is an editable table of relations, one row per version, whose buttons add, delete and derive
 * rows by evaluating an Expression.
 */
package de.belnorio.jnumwu.gui;

import de.belnorio.jnumwu.core.Constants;
import de.belnorio.jnumwu.core.Magnitude;
import de.belnorio.jnumwu.core.Unit;
import de.belnorio.jnumwu.core.Value;
import de.belnorio.jnumwu.formula.Expression;
import de.belnorio.jnumwu.formula.ReferenceResolver;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;

/**
 * A small application to convert a value to another format.
 */
public class JNumWuGui extends javax.swing.JFrame {

	/**
	 * Empty string that serves three roles: the "no error" text for the message label, the cleared
	 * text for fields, and the "no alignment" value of the algn fields.
	 */
	public static final String OK = "";

	/** Creates new form JNumWuGui */
	public JNumWuGui() {
		initComponents();
		// Runs only after initComponents, because each process method reads text fields and writes
		// labels that initComponents creates.
		processAll();
		// The colour is read from one field and reused for all four fields. Every later process
		// call resets its field to this colour before parsing, which undoes an earlier red error
		// marking.
		defaultForgroundColor = inputDenominator.getForeground();
	}

	/**
	 * Builds a fresh popup menu on each trigger and shows it at the mouse position. Choosing an
	 * item inserts that item's key at the caret of the given field. It returns true when the event
	 * is not a popup trigger and nothing is shown, and false once the menu is displayed. The
	 * callers ignore the result. Callers invoke it from both mousePressed and mouseReleased
	 * because, depending on the platform, isPopupTrigger is true on only one of the two.
	 */
	protected static boolean maybeShopPopup(MouseEvent evt, final JTextField textField) {
		if (!evt.isPopupTrigger())
			return true;
		
		// One listener is shared by every menu item; it tells the items apart only by their action
		// command, which holds the key string to insert.
		ActionListener actionListener = new ActionListener() {

			@Override
            public void actionPerformed(ActionEvent e) {
				try {
	                // Inserts at the current caret without replacing any selection. A caret
	                // position outside the document raises BadLocationException, which is only
	                // logged, and the field stays unchanged.
	                textField.getDocument().insertString(textField.getCaretPosition(), e.getActionCommand(),
	                        null);
                } catch (BadLocationException ex) {
                	Logger.getLogger(JNumWuGui.class.getName()).log(Level.SEVERE, null, ex); 
                }
            }
		};
		
		// Loaded on each call, like the bundle in initComponents, to supply the localized submenu
		// titles.
		ResourceBundle bundle = ResourceBundle.getBundle("de/belnorio/jnumwu/gui/Bundle");
		JPopupMenu menu = new JPopupMenu();
	
		Collection<Constants.Entry> constants = Constants.getConstants();
		
		JMenu unitMenu = new JMenu(bundle.getString("Units"));
		menu.add(unitMenu);

		// Each unit item is labelled with getUnit(), but the action command inserted into the
		// field is getKey(). The constants and magnitudes menus below follow the same label/key
		// split using getDescription().
		for (Unit u:Unit.values()) {
			JMenuItem item = new JMenuItem(u.getUnit());
			item.addActionListener(actionListener);
			item.setActionCommand(u.getKey());
			unitMenu.add(item);
		}

		JMenu constantMenu = new JMenu(bundle.getString("Constants"));
		for (Constants.Entry e:constants) {
			JMenuItem item = new JMenuItem(e.getDescription());
			item.addActionListener(actionListener);
			item.setActionCommand(e.getKey());
			constantMenu.add(item);
        }
		menu.add(constantMenu);
		
		JMenu magnituesMenu = new JMenu(bundle.getString("Magnitudes"));
		for (Magnitude m:Magnitude.values()) {
			JMenuItem item = new JMenuItem(m.getDescription());
			item.setActionCommand(m.getKey());
			item.addActionListener(actionListener);
			magnituesMenu.add(item);
		}
		menu.add(magnituesMenu);
		
		// Places the menu relative to the field that received the click, using the event's
		// component-local coordinates.
		menu.show(evt.getComponent(), evt.getX(), evt.getY());
		return false;
    }
	
	/**
	 * Recalculates all values in result.
	 */
	private void processAll() {
		// Each of the four calls ends in showResult, so the output is refreshed four times and the
		// last refresh reflects all four fields. Each call also overwrites the message label, so
		// after this sequence it shows only the outcome of the alignment-denominator step.
		processInputNumerator();

		processInputDenominator();

		processAlignNumerator();

		processAlignDenominator();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings({
	        "unchecked", "synthetic-access"
	})
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        output = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        outputNumerator = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        outputDenominator = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        input = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        inputNumerator = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        inputDenominator = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        message = new javax.swing.JLabel();
        aling = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        alignNumerator = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        alignDenominator = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        clear = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        relations = new javax.swing.JTable();
        applyModification = new javax.swing.JButton();
        newRelation = new javax.swing.JButton();
        deleteRelation = new javax.swing.JButton();

        // Closing the window ends the whole application, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("de/belnorio/jnumwu/gui/Bundle");
        output.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("JNumWuGui.output.border.title")));

        jLabel1.setText(bundle.getString("JNumWuGui.jLabel1.text"));

        // The output fields are display-only; they are written solely by showResult.
        outputNumerator.setEditable(false);

        jLabel2.setText(bundle.getString("JNumWuGui.jLabel2.text"));

        outputDenominator.setEditable(false);

        jLabel3.setText(bundle.getString("JNumWuGui.jLabel3.text"));

        GroupLayout outputLayout = new GroupLayout(output);
        output.setLayout(outputLayout);
        outputLayout.setHorizontalGroup(
            outputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(outputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(outputNumerator, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(outputLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel2, GroupLayout.Alignment.LEADING)
                    .addComponent(outputDenominator, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE))
                .addContainerGap())
        );
        outputLayout.setVerticalGroup(
            outputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputLayout.createSequentialGroup()
                .addGroup(outputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(outputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(outputNumerator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(outputDenominator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)))
        );

        input.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("JNumWuGui.input.border.title")));

        jLabel4.setText(bundle.getString("JNumWuGui.jLabel4.text"));

        // Each input and alignment field gets the same three wirings. Mouse press and release open
        // the insertion popup, and both Enter (actionPerformed) and losing focus re-run that
        // field's process method.
        inputNumerator.setText(bundle.getString("JNumWuGui.inputNumerator.text"));
        inputNumerator.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                inputNumeratorMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                inputNumeratorMouseReleased(evt);
            }
        });
        inputNumerator.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputNumeratorActionPerformed(evt);
            }
        });
        inputNumerator.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                inputNumeratorFocusLost(evt);
            }
        });

        jLabel5.setText(bundle.getString("JNumWuGui.jLabel5.text"));

        inputDenominator.setText(bundle.getString("JNumWuGui.inputDenominator.text"));
        inputDenominator.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                inputDenominatorMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                inputDenominatorMouseReleased(evt);
            }
        });
        inputDenominator.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputDenominatorActionPerformed(evt);
            }
        });
        inputDenominator.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                inputDenominatorFocusLost(evt);
            }
        });

        jLabel9.setText(bundle.getString("JNumWuGui.jLabel9.text"));

        GroupLayout inputLayout = new GroupLayout(input);
        input.setLayout(inputLayout);
        inputLayout.setHorizontalGroup(
            inputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(inputLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(inputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addComponent(inputNumerator, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(inputLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel5, GroupLayout.Alignment.LEADING)
                    .addComponent(inputDenominator, GroupLayout.DEFAULT_SIZE, 513, Short.MAX_VALUE))
                .addContainerGap())
        );
        inputLayout.setVerticalGroup(
            inputLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(inputLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(inputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(inputLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(inputNumerator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(inputDenominator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9)))
        );

        aling.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("JNumWuGui.aling.border.title")));

        jLabel6.setText(bundle.getString("JNumWuGui.jLabel6.text"));

        alignNumerator.setText(bundle.getString("JNumWuGui.alignNumerator.text"));
        alignNumerator.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                alignNumeratorMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                alignNumeratorMouseReleased(evt);
            }
        });
        alignNumerator.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignNumeratorActionPerformed(evt);
            }
        });
        alignNumerator.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                alignNumeratorFocusLost(evt);
            }
        });

        jLabel7.setText(bundle.getString("JNumWuGui.jLabel7.text"));

        alignDenominator.setText(bundle.getString("JNumWuGui.alignDenominator.text"));
        alignDenominator.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                alignDenominatorMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                alignDenominatorMouseReleased(evt);
            }
        });
        alignDenominator.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignDenominatorActionPerformed(evt);
            }
        });
        alignDenominator.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                alignDenominatorFocusLost(evt);
            }
        });

        jLabel8.setText(bundle.getString("JNumWuGui.jLabel8.text"));

        GroupLayout alingLayout = new GroupLayout(aling);
        aling.setLayout(alingLayout);
        alingLayout.setHorizontalGroup(
            alingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(alingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(alingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(alignNumerator, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(alingLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel7, GroupLayout.Alignment.LEADING)
                    .addComponent(alignDenominator, GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE))
                .addContainerGap())
        );
        alingLayout.setVerticalGroup(
            alingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(alingLayout.createSequentialGroup()
                .addGroup(alingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(alingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(alignNumerator, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .addComponent(alignDenominator, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
                .addContainerGap())
        );

        clear.setText(bundle.getString("JNumWuGui.clear.text"));
        clear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(input, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(aling, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(output, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(clear)
                    .addComponent(message, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 721, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(input, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(aling, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(output, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clear)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(message, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPane1.addTab(bundle.getString("JNumWuGui.jPanel1.TabConstraints.tabTitle"), jPanel1);

        // Columns are used by index elsewhere: 0 name, 1 version, 2 relation, 3 modification. The
        // seed row starts at version "1" with null relation and modification, which
        // applyModificationActionPerformed treats as empty strings.
        relations.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"Default", "1", null, null}
            },
            new String [] {
                "Name", "Version", "Relation", "Modification"
            }
        ) {
            // Declaring every column as String keeps cell editing textual. The version and
            // relation handlers rely on this when they cast getValueAt results to String.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        // Column selection lets a single cell be picked; the button handlers use only the selected
        // row.
        relations.setColumnSelectionAllowed(true);
        jScrollPane1.setViewportView(relations);

        applyModification.setText(bundle.getString("JNumWuGui.applyModification.text"));
        applyModification.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyModificationActionPerformed(evt);
            }
        });

        newRelation.setText(bundle.getString("JNumWuGui.newRelation.text"));
        newRelation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newRelationActionPerformed(evt);
            }
        });

        deleteRelation.setText(bundle.getString("JNumWuGui.deleteRelation.text"));
        deleteRelation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteRelationActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 721, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(applyModification)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(newRelation)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteRelation)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 474, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(applyModification)
                    .addComponent(newRelation)
                    .addComponent(deleteRelation))
                .addContainerGap())
        );

        jTabbedPane1.addTab(bundle.getString("JNumWuGui.jPanel2.TabConstraints.tabTitle"), jPanel2);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 746, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 746, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 565, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE))
        );

        // Sizes the frame to the preferred sizes computed by the layouts above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

	private void inputDenominatorActionPerformed(ActionEvent evt) {// GEN-FIRST:event_inputDenominatorActionPerformed
		// Enter in the denominator field re-parses it; the focus-lost handler below does the same
		// when the user tabs away.
		processInputDenominator();
	}// GEN-LAST:event_inputDenominatorActionPerformed

	/**
	 * Recalculates and validates alignDenominator.
	 */
	private void processAlignDenominator() {
		// Unlike the input fields, an alignment field is parsed only to validate it. The parsed
		// Value is discarded, and the raw text is what showResult passes to Value.toString.
		try {
			String text = alignDenominator.getText();
			alignDenominator.setForeground(defaultForgroundColor);
			// Empty text stores "" (same as OK), which showResult turns into null, meaning no
			// denominator alignment.
			if ("".equals(text))
				algnDenominator = text;
			else {
				Value.parse(text);
				algnDenominator = text;
			}
			// A successful check clears any error message, including one left by a different
			// field.
			message.setText(OK);
		} catch (Throwable ex) {
			// Any failure, including unchecked exceptions and errors from Value.parse, falls back
			// to no alignment. The field turns red and the exception message is shown. For
			// example, an unparsable entry leaves the output formatted as if the field were empty.
			algnDenominator = OK;
			ex.printStackTrace();
			message.setText(ex.getMessage());
			alignDenominator.setForeground(Color.red);
		}
		// Always refreshes the output, so the result updates on both success and failure.
		showResult();
	}

	/**
	 * Recalculates and validates alignNumerator.
	 */
	private void processAlignNumerator() {
		try {
			String text = alignNumerator.getText();
			alignNumerator.setForeground(defaultForgroundColor);
			// Same scheme as the denominator: empty or invalid text means no numerator alignment,
			// and otherwise the validated raw text is kept.
			if ("".equals(text))
				algnNumerator = OK;
			else {
				Value.parse(text);
				algnNumerator = text;
			}
			message.setText(OK);
		} catch (Throwable ex) {
			algnNumerator = OK;
			ex.printStackTrace();
			message.setText(ex.getMessage());
			alignNumerator.setForeground(Color.red);
		}
		showResult();
	}

	/**
	 * Recalculates and validates inDenominator.
	 */
	private void processInputDenominator() {
		try {
			String text = inputDenominator.getText();
			inputDenominator.setForeground(defaultForgroundColor);
			if ("".equals(text))
				inDenominator = Value.ONE;
			else {
				// An empty denominator defaults to Value.ONE, so for example a numerator of "6"
				// with an empty denominator shows 6 divided by one.
				inDenominator = Value.parse(text);
			}
			message.setText(OK);
		} catch (Throwable ex) {
			// A parse failure also falls back to Value.ONE, so showResult still has two valid
			// operands while the field is shown in red.
			inDenominator = Value.ONE;
			ex.printStackTrace();
			message.setText(ex.getMessage());
			inputDenominator.setForeground(Color.red);
		}
		showResult();
	}

	private void inputNumeratorActionPerformed(ActionEvent evt) {// GEN-FIRST:event_inputNumeratorActionPerformed
		processInputNumerator();
	}// GEN-LAST:event_inputNumeratorActionPerformed

	/**
	 * Recalculates and validates inNumerator.
	 * 
	 */
	private void processInputNumerator() {
		try {
			String text = inputNumerator.getText();
			inputNumerator.setForeground(defaultForgroundColor);
			// Empty input means Value.ONE. After Clear, both inputs are empty, and the result is
			// ONE divided by ONE.
			if ("".equals(text))
				inNumerator = Value.ONE;
			else {
				inNumerator = Value.parse(text);
			}
			message.setText(OK);
		} catch (Throwable ex) {
			inNumerator = Value.ONE;
			ex.printStackTrace();
			message.setText(ex.getMessage());
			inputNumerator.setForeground(Color.red);
		}
		// The numerator is recalculated before the output refresh, so the refresh sees the new
		// value together with the other three stored fields unchanged.
		showResult();
	}

	private void alignNumeratorActionPerformed(ActionEvent evt) {// GEN-FIRST:event_alignNumeratorActionPerformed
		processAlignNumerator();
	}// GEN-LAST:event_alignNumeratorActionPerformed

	private void alignDenominatorActionPerformed(ActionEvent evt) {// GEN-FIRST:event_alignDenominatorActionPerformed
		processAlignDenominator();
	}// GEN-LAST:event_alignDenominatorActionPerformed

	private void inputNumeratorFocusLost(FocusEvent evt) {// GEN-FIRST:event_inputNumeratorFocusLost
		processInputNumerator();
	}// GEN-LAST:event_inputNumeratorFocusLost

	private void inputDenominatorFocusLost(FocusEvent evt) {// GEN-FIRST:event_inputDenominatorFocusLost
		processInputDenominator();
	}// GEN-LAST:event_inputDenominatorFocusLost

	private void alignNumeratorFocusLost(FocusEvent evt) {// GEN-FIRST:event_alignNumeratorFocusLost
		processAlignNumerator();
	}// GEN-LAST:event_alignNumeratorFocusLost

	private void alignDenominatorFocusLost(FocusEvent evt) {// GEN-FIRST:event_alignDenominatorFocusLost
		processAlignDenominator();
	}// GEN-LAST:event_alignDenominatorFocusLost

	private void clearActionPerformed(ActionEvent evt) {// GEN-FIRST:event_clearActionPerformed
		// Setting text does not fire the action or focus listeners, so processAll is called
		// explicitly to reset the four stored values to their empty defaults and redraw.
		alignDenominator.setText(OK);
		alignNumerator.setText(OK);
		inputDenominator.setText(OK);
		inputNumerator.setText(OK);
		processAll();
	}// GEN-LAST:event_clearActionPerformed

    /**
     * The eight mouse handlers differ only in which field receives the popup's inserted text.
     */
    private void inputNumeratorMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_inputNumeratorMousePressed
    	maybeShopPopup(evt, inputNumerator);
    }// GEN-LAST:event_inputNumeratorMousePressed

    private void inputNumeratorMouseReleased(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_inputNumeratorMouseReleased
    	maybeShopPopup(evt, inputNumerator);
    }// GEN-LAST:event_inputNumeratorMouseReleased

    private void inputDenominatorMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_inputDenominatorMousePressed
    	maybeShopPopup(evt, inputDenominator);
    }// GEN-LAST:event_inputDenominatorMousePressed

    private void inputDenominatorMouseReleased(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_inputDenominatorMouseReleased
    	maybeShopPopup(evt, inputDenominator);
    }// GEN-LAST:event_inputDenominatorMouseReleased

    private void alignNumeratorMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_alignNumeratorMousePressed
    	maybeShopPopup(evt, alignNumerator);
    }// GEN-LAST:event_alignNumeratorMousePressed

    private void alignNumeratorMouseReleased(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_alignNumeratorMouseReleased
    	maybeShopPopup(evt, alignNumerator);
    }// GEN-LAST:event_alignNumeratorMouseReleased

    private void alignDenominatorMousePressed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_alignDenominatorMousePressed
    	maybeShopPopup(evt, alignDenominator);
    }// GEN-LAST:event_alignDenominatorMousePressed

    private void alignDenominatorMouseReleased(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_alignDenominatorMouseReleased
    	maybeShopPopup(evt, alignDenominator);
    }// GEN-LAST:event_alignDenominatorMouseReleased

    private void applyModificationActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_applyModificationActionPerformed
    	// Commits a cell that is still being edited, so the values read below include the user's
    	// latest typing rather than the last committed value.
    	TableCellEditor cellEditor = relations.getCellEditor();
    	if (cellEditor != null) { 
    		cellEditor.stopCellEditing();
    	}
    	// With no row selected (-1), there is nothing to derive from and no row is added.
    	int selectedRow = relations.getSelectedRow();
    	if (selectedRow == -1) {
    		return;
    	}
    	String relation = (String) relations.getValueAt(selectedRow, 2);
    	String modification = (String) relations.getValueAt(selectedRow, 3);
    	// Wraps the relation in parentheses before appending the modification. For example,
    	// relation "a" and modification "*2" give "(a)*2", so the modification applies to the
    	// whole relation. A null cell contributes "", so both null gives "()".
    	String complete = "(" + (relation == null ? "" : relation) + ")" + (modification == null ? "" : modification);
    	// Parses and evaluates with the default resolver. The evaluated expression's text becomes
    	// the relation of the new row.
    	Expression expression = Expression.parseExpression(ReferenceResolver.DEFAULT_REFERENCE_RESOLVER, complete).evaluate(ReferenceResolver.DEFAULT_REFERENCE_RESOLVER);
    	
    	DefaultTableModel model = (DefaultTableModel)relations.getModel();
    	String version = (String) relations.getValueAt( selectedRow, 1);
    	// The version is split at its last dot. For "1.3", lastDot is 1, lastPart is "3", and the
    	// candidate becomes "1.4". For "1", lastDot is -1, so the prefix is empty and the
    	// candidate is "2". A last segment that is not a plain integer makes parseInt throw
    	// NumberFormatException, and no row is inserted.
    	int lastDot = version.lastIndexOf('.');
    	String lastPart = version.substring(lastDot+1);
		int lastversionnumber = Integer.parseInt(lastPart);
    	String newVersion = version.substring(0, lastDot+1) + (lastversionnumber+1);
		int unter = 0;
    	for (int i = 0; i < model.getRowCount(); i++) {
			if (relations.getValueAt(i, 1).equals(newVersion)) {
				unter++;
				newVersion = version.substring(0, lastDot+1) + lastversionnumber +"." + unter + ".1";
				// The scan restarts after each collision so every row, row 0 included, is checked
				// against the new candidate.
				i = -1;
			}
		}
		version = newVersion;
    	String modifiedRelation = expression.toString();
    	// An expression that evaluates to "1" is stored as an empty relation, the same empty text
    	// a brand-new row starts with.
    	if ("1".equals(modifiedRelation)) {
    		modifiedRelation = OK;
    	}
        // The derived row sits directly below its source. It keeps the source's name, takes the
        // new version and evaluated relation, and starts with an empty modification so it can
        // itself be modified later.
        model.insertRow(selectedRow+1,
        		new Object[] {
        			relations.getValueAt(selectedRow, 0),
        			version ,
        			modifiedRelation, 
        			OK
        		});
    
    	// Selecting the new row makes the next Apply derive from it.
    	relations.getSelectionModel().setSelectionInterval(selectedRow+1, selectedRow+1);
    }// GEN-LAST:event_applyModificationActionPerformed

    private void newRelationActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_newRelationActionPerformed
    	TableCellEditor cellEditor = relations.getCellEditor();
    	if (cellEditor != null) { 
    		cellEditor.stopCellEditing();
    	}
    	// With no selection, this is -1, so the insert below lands at row 0 instead of failing.
    	int selectedRow = relations.getSelectedRow();
    	DefaultTableModel model = (DefaultTableModel)relations.getModel();
        // New rows always start at version "1" with empty relation and modification. Applying a
        // modification to one yields version "2", or a branch such as "1.1.1" if "2" is already
        // taken.
        model.insertRow(selectedRow+1,
				new Object[] {
				"New", // Name
				"1", // Version
				OK, // Relation
				OK}); // Modification
    	relations.getSelectionModel().setSelectionInterval(selectedRow+1, selectedRow+1);
	}// GEN-LAST:event_newRelationActionPerformed

	private void deleteRelationActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_deleteRelationActionPerformed
		TableCellEditor cellEditor = relations.getCellEditor();
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}
		// Deleting with no selection does nothing; otherwise only the single selected row is
		// removed.
		int selectedRow = relations.getSelectedRow();
		if (selectedRow == -1) {
			return;
		}
		DefaultTableModel model = (DefaultTableModel) relations.getModel();
		// Uses the selected row index directly as a model index, matching how the other handlers
		// read and insert rows.
		model.removeRow(selectedRow);
	}// GEN-LAST:event_deleteRelationActionPerformed

	public static void main(String args[]) {
		// Creates and shows the frame on the Swing event thread, where all of this class's
		// component access happens.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new JNumWuGui().setVisible(true);
			}
		});
	}

	/**
	 * Parsed input operands, defaulting to Value.ONE. showResult divides the first by the second,
	 * and each process method resets its own operand to ONE on empty or invalid text.
	 */
	Value inNumerator = Value.ONE;

	Value inDenominator = Value.ONE;

	/**
	 * Raw alignment strings, already validated by Value.parse. "" means none and is passed to
	 * Value.toString as null.
	 */
	String algnNumerator = OK;

	String algnDenominator = OK;

	/**
	 * Foreground colour restored on each field before parsing, so a corrected entry loses its red
	 * error colour.
	 */
	private Color defaultForgroundColor;

	private javax.swing.JTextField alignDenominator;

	private javax.swing.JTextField alignNumerator;

	private javax.swing.JPanel aling;

	private javax.swing.JButton applyModification;

	private javax.swing.JButton clear;

	private javax.swing.JButton deleteRelation;

	private javax.swing.JPanel input;

	private javax.swing.JTextField inputDenominator;

	private javax.swing.JTextField inputNumerator;

	private javax.swing.JLabel jLabel1;

	private javax.swing.JLabel jLabel2;

	private javax.swing.JLabel jLabel3;

	private javax.swing.JLabel jLabel4;

	private javax.swing.JLabel jLabel5;

	private javax.swing.JLabel jLabel6;

	private javax.swing.JLabel jLabel7;

	private javax.swing.JLabel jLabel8;

	private javax.swing.JLabel jLabel9;

	private javax.swing.JPanel jPanel1;

	private javax.swing.JPanel jPanel2;

	private javax.swing.JScrollPane jScrollPane1;

	private javax.swing.JTabbedPane jTabbedPane1;

	private javax.swing.JLabel message;

	private javax.swing.JButton newRelation;

	private javax.swing.JPanel output;

	private javax.swing.JTextField outputDenominator;

	private javax.swing.JTextField outputNumerator;

	private javax.swing.JTable relations;

	/**
	 * Calculates the result value and shows it in gui.
	 */
	public void showResult() {
		// Uses whatever the four fields currently hold. It is public and may be called at any
		// time, since the fields always hold usable defaults rather than null.
		Value val = inNumerator.div(inDenominator);

		// Empty alignment strings become null arguments, so Value.toString picks its own form for
		// that part.
		String result = val.toString(("".equals(algnNumerator) ? null
				: algnNumerator), ("".equals(algnDenominator) ? null
				: algnDenominator));
		// The formatted text is split at its first slash. For example, "a/b" puts "a" in the
		// numerator field and "b" in the denominator field, and "x/y/z" gives "x" and "y/z".
		int slash = result.indexOf('/');
		// Without a slash, the whole result goes into the numerator field, and the denominator
		// field is emptied so no stale text from an earlier result remains.
		if (slash < 0) {
			outputNumerator.setText(result);
			outputDenominator.setText("");

		} else {
			outputNumerator.setText(result.substring(0, slash));
			outputDenominator.setText(result.substring(slash + 1));
		}
	}
}
