import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs an action on the event thread as a menu command would, and answers the modal
 * dialogs it opens in turn, as a user would. Message boxes are closed with OK and their texts
 * returned. Every other dialog takes the next answer: a File (null cancels) for a file chooser, a
 * String for an input box, an Integer option for a confirm box, a Runnable (run on the event
 * thread) for the program's own dialogs. With no answer left, a dialog is cancelled.
 */
class Answers {
	static List<String> run(Runnable action, Object... answers) throws Exception {
		List<String> messages = new ArrayList<String>();
		LinkedList<Object> left = new LinkedList<Object>(Arrays.asList(answers));
		boolean[] done = {false};
		// A dialog is answered once each time it shows; it leaves the set when seen hidden.
		List<Window> answered = new ArrayList<Window>();
		Thread watcher = new Thread(() -> {
			while(!done[0]) {
				for(Window w : Window.getWindows()) {
					if(!(w instanceof JDialog) || !w.isShowing())
						answered.remove(w);
					else if(!answered.contains(w)) {
						answered.add(w);
						SwingUtilities.invokeLater(() -> answer((JDialog)w, messages, left));
					}
				}
				try {
					Thread.sleep(50);
				} catch(InterruptedException e) {
					return;
				}
			}
		});
		watcher.start();
		try {
			SwingUtilities.invokeAndWait(action);
		} finally {
			done[0] = true;
			watcher.join();
		}
		return messages;
	}
	
	private static void answer(JDialog dialog, List<String> messages, LinkedList<Object> left) {
		if(!dialog.isShowing())
			return;
		JOptionPane pane = find(dialog, JOptionPane.class);
		JFileChooser chooser = find(dialog, JFileChooser.class);
		if(pane != null && !pane.getWantsInput() && pane.getOptionType() == JOptionPane.DEFAULT_OPTION) {
			messages.add(String.valueOf(pane.getMessage()));
			pane.setValue(JOptionPane.OK_OPTION);
			return;
		}
		Object answer = left.isEmpty() ? null : left.removeFirst();
		if(chooser != null) {
			if(answer == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile((File)answer);
				chooser.approveSelection();
			}
		}
		else if(pane != null) {
			messages.add(String.valueOf(pane.getMessage()));
			if(answer instanceof String)
				pane.setInputValue(answer);
			pane.setValue(answer == null ? JOptionPane.CANCEL_OPTION : answer instanceof String ? JOptionPane.OK_OPTION : answer);
		}
		else if(answer instanceof Runnable) {
			((Runnable)answer).run();
		}
		else {
			dialog.setVisible(false);
		}
	}
	
	private static <T> T find(Component c, Class<T> type) {
		if(type.isInstance(c))
			return type.cast(c);
		if(c instanceof Container)
			for(Component child : ((Container)c).getComponents()) {
				T found = find(child, type);
				if(found != null)
					return found;
			}
		return null;
	}
}
