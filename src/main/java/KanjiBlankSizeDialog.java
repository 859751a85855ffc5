/*
 * Modal dialog that lets the user pick the cell size with a spinner. setValue preloads the spinner
 * before the dialog is shown; OK hides the dialog and passes the spinner value to the frame's
 * changeSquareSize, while Cancel only hides it and the frame's size stays as it was. Since the
 * dialog is modal, the call that shows it returns after either button.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

//表示サイズダイアログ・クラス
public class KanjiBlankSizeDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 0L;
	
	KanjiBlankFrame frame;
	/**
	 * The cell size ranges from 8 to 80, the same range KanjiBlankAppletDialog accepts.
	 */
	SpinnerNumberModel spinnerSize = new SpinnerNumberModel(26, 8, 80, 1);
	JButton buttonOk = new JButton("了解");
	JButton buttonCancel = new JButton("取消");
	
	public KanjiBlankSizeDialog(KanjiBlankFrame owner) {
		// コンストラクタ
		super(owner, "表示サイズ", true);
		this.frame = owner;
		
		JPanel panelSize = new JPanel();
		panelSize.add(new JLabel("マスのサイズ："));
		panelSize.add(new JSpinner(this.spinnerSize));
		JPanel panelBtn = new JPanel();
		panelBtn.add(this.buttonOk);
		panelBtn.add(this.buttonCancel);
		
		Container cp = this.getContentPane();
		cp.add(panelSize, BorderLayout.CENTER);
		cp.add(panelBtn, BorderLayout.SOUTH);
		this.pack();
		
		this.setLocationRelativeTo(null);
		this.buttonOk.addActionListener(this);
		this.buttonCancel.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if(object == this.buttonOk) {
			this.setVisible(false);
			// The spinner holds an Integer, read back through its text.
			this.frame.changeSquareSize(Integer.parseInt(this.spinnerSize.getValue().toString()));
		}
		else if(object == this.buttonCancel) {
			this.setVisible(false);
		}
	}
	
	public void setValue(int size) {
		this.spinnerSize.setValue(size);
	}
}
