/*
 * Static helpers shared by the contribution classes. Two of them read a classpath script into
 * text, one of which also fills in a thread id. Another builds a fixed-size logo panel.
 * isRobotRunning asks the local dashboard server whether a program is running, and any unexpected
 * reply or I/O error counts as not running.
 */
package com.soldemex.flexfeeder.impl;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class Util {
	
	private Util()
	{
		// Throwing here also blocks instantiation through reflection, not just through ordinary
		// calls.
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");		
	}
	
	
	public static String readScriptFile(URL fileURL) 
	{
		try { 
		    // Only the URL's path is used, and it is resolved as a classpath resource through
		    // Util's class loader.
		    InputStreamReader inputReader = new InputStreamReader(Util.class.getResourceAsStream(fileURL.getPath()));
		    BufferedReader bufferedReader = new BufferedReader(inputReader);
		    StringBuffer stringBuffer = new StringBuffer();
		    String line;
		    while ((line = bufferedReader.readLine()) != null) {
		      stringBuffer.append(line);
		      // Every line, including the last, ends with "\n", so CRLF input comes out with LF
		      // endings.
		      stringBuffer.append("\n");
		    }
		    bufferedReader.close();
		    return stringBuffer.toString();
		} catch (IOException e) {
		    e.printStackTrace();
		    // On a read error the caller gets this fixed script comment line instead of an
		    // exception.
		    return "# No data read";
		}
	}

	public static String readScriptFileAndReplaceThreadID(URL fileURL, String threadID) 
	{
		// Every "<id>" is replaced; for example "thread_<id>()" with "3" becomes "thread_3()".
		return Util.readScriptFile(fileURL).replace("<id>", threadID);
	}

	public static JPanel logoPanelBig()
	{
		JLabel logo = new JLabel(new ImageIcon(Util.class.getResource("/com/soldemex/flexfeeder/impl/img/flexfeeder_Logo_160px.png")),SwingConstants.RIGHT);

		JPanel logoPanel = new JPanel();
        logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
        // The panel and the logo label are both fixed at 684 by 42 pixels, so the layout cannot
        // stretch or shrink them.
        logoPanel.setPreferredSize(new Dimension(684,42));
        logoPanel.setMinimumSize(new Dimension(684,42));
        logoPanel.setMaximumSize(new Dimension(684,42));
        logo.setPreferredSize(new Dimension(684,42));
        logo.setMinimumSize(new Dimension(684,42));
        logo.setMaximumSize(new Dimension(684,42));
        
        logoPanel.add(logo);
        logoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);       
		
		return logoPanel;
	}
	
	// Asks the local dashboard server whether a robot program is running.
	public static boolean isRobotRunning()
	{
		// Held outside the try block so the finally block can close the socket on every path,
		// including the early returns.
		Socket sc = null;

		System.err.println("isRobotRunning");
		
		try {
			sc = new Socket("127.0.0.1", 29999);
			PrintWriter out = new PrintWriter(sc.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(sc.getInputStream()));

			String greeting = in.readLine();
			System.err.println(greeting);
			
			// The first line the server sends must match this greeting exactly; any other peer on
			// the port makes the method return false.
			if(!"Connected: Universal Robots Dashboard Server".equals(greeting))
			{
				System.err.println("FALSE");
				return false;
			}

			out.println("running");
			String status = in.readLine();
			System.err.println(status);
			
			// Only this exact reply counts as running; anything else, such as "Program running:
			// false", returns false.
			if(!"Program running: true".equals(status))
			{
				System.err.println("FALSE");
				return false;
			}
			System.err.println("TRUE");
			return true;

		} catch (UnknownHostException e) {
			System.err.println("Socket unknown host: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("Socket error: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// clean up open connections.
			try {
				if(sc != null) sc.close();
			} catch (IOException e) {
				System.err.println("Can't close socket...");
				e.printStackTrace();
			}
		}

		System.err.println("FALSE");
		return false;

	}
	
}
