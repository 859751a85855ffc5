/*
 * Modal dialog that collects a grid height, width and maximum character count, along with whether
 * to create a new puzzle or change the current one. The frame calls setType (and setSizeMax for a
 * change) before setVisible(true), which blocks until the dialog is hidden. OK hides the dialog,
 * reads the three spinners and passes them to the frame's newPuzzle or changePuzzle, depending on
 * which radio button is selected at that moment. Cancel only hides it.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

//new/changeダイアログ・クラス
public class KanjiBlankNewDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 0L;
	/**
	 * Values accepted by setType.
	 */
	static final int TYPE_NEW = 0, TYPE_CHANGE = 1;
	
	KanjiBlankFrame frame;
	JRadioButton radioNew = new JRadioButton("新規");
	JRadioButton radioChange = new JRadioButton("変更");
	/**
	 * Ranges: height 1 to 20 starting at 8, width 2 to 10 starting at 4, maximum characters 2 to
	 * 10 starting at 4. The models live as long as the dialog, so values carry over between
	 * showings.
	 */
	SpinnerNumberModel spinnerVer = new SpinnerNumberModel(8, 1, 20, 1);
	SpinnerNumberModel spinnerHor = new SpinnerNumberModel(4, 2, 10, 1);
	SpinnerNumberModel spinnerCharMax = new SpinnerNumberModel(4, 2, 10, 1);
	JButton buttonOk = new JButton("了解");
	JButton buttonCancel = new JButton("取消");
	
	public KanjiBlankNewDialog(KanjiBlankFrame owner) {
		// コンストラクタ
		super(owner, "新規作成・変更", true);
		this.frame = owner;
		
		JPanel panelType = new JPanel();
		panelType.add(this.radioNew);
		panelType.add(this.radioChange);
		JPanel panelSize = new JPanel();
		panelSize.add(new JLabel("タテ："));
		panelSize.add(new JSpinner(this.spinnerVer));
		panelSize.add(new JLabel(" X ヨコ："));
		panelSize.add(new JSpinner(this.spinnerHor));
		JPanel panelMax = new JPanel();
		panelMax.add(new JLabel("最大文字数："));
		panelMax.add(new JSpinner(this.spinnerCharMax));
		JPanel panelSizeMax = new JPanel();
		panelSizeMax.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			"サイズ"));
		panelSizeMax.setLayout(new GridLayout(2, 1));
		panelSizeMax.add(panelSize);
		panelSizeMax.add(panelMax);
		JPanel panelBtn = new JPanel();
		panelBtn.add(this.buttonOk);
		panelBtn.add(this.buttonCancel);
		
		Container cp = this.getContentPane();
		cp.add(panelType, BorderLayout.NORTH);
		cp.add(panelSizeMax, BorderLayout.CENTER);
		cp.add(panelBtn, BorderLayout.SOUTH);
		this.pack();
		
		// Runs after pack, so centering uses the packed size.
		this.setLocationRelativeTo(null);
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(this.radioNew);
		radioGroup.add(this.radioChange);
		this.radioNew.setSelected(true);
		this.buttonOk.addActionListener(this);
		this.buttonCancel.addActionListener(this);
	}
	
	// actionPerformedは、オーバーライドの必要あり
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if(object == this.buttonOk) {
			this.setVisible(false);
			// The dialog hides first; each spinner value is then turned into an int through
			// toString and parseInt.
			int ht = Integer.parseInt(this.spinnerVer.getValue().toString());
			int wd = Integer.parseInt(this.spinnerHor.getValue().toString());
			int chMx = Integer.parseInt(this.spinnerCharMax.getValue().toString());
			// The user can switch the radio button inside the dialog, so the path taken here can
			// differ from the type the frame set.
			if(this.radioNew.isSelected())
				this.frame.newPuzzle(ht, wd, chMx);
			else
				this.frame.changePuzzle(ht, wd, chMx);
		}
		else if(object == this.buttonCancel) {
			this.setVisible(false);
		}
	}
	
	/**
	 * Any other value leaves the previous selection in place.
	 */
	public void setType(int type) {
		switch(type) {
		case TYPE_NEW:
			this.radioNew.setSelected(true);
			break;
		case TYPE_CHANGE:
			this.radioChange.setSelected(true);
			break;
		}
	}
	
	public void setSizeMax(int ht, int wd, int max) {
		// Sets the spinners' current values, not their bounds.
		this.spinnerVer.setValue(ht);
		this.spinnerHor.setValue(wd);
		this.spinnerCharMax.setValue(max);
	}
}
