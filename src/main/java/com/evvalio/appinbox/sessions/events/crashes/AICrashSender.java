/*
 * ACRA report sender that takes the thread name from the report's thread details and forwards the
 * stack trace and that name to AppInbox.sendCrash, stamped with the current time.
 */
package com.evvalio.appinbox.sessions.events.crashes;

import com.evvalio.appinbox.AppInbox;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class AICrashSender implements ReportSender {
	
	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		
		String threadName = "";
		
		String threadDetails = report.getProperty(ReportField.THREAD_DETAILS);
		
		if ( ! "".equals(threadDetails) && null != threadDetails ) {
	
			// Takes the text between the first "\nname=" and the next newline:
			// "id=1\nname=main\npriority=5" gives "main". If the name is the last line and no
			// newline follows it, the thread name stays empty.
			final String[] s1 = threadDetails.split("\nname=");
			
			if ( s1.length > 1 ) {
				
				final String[] s2 = s1[1].split("\n");
				
				if ( s2.length > 1 )
					threadName = s2[0];
			}
		}
		
		// report the crash
		AppInbox.sendCrash(System.currentTimeMillis(),
				report.getProperty(ReportField.STACK_TRACE),
				threadName);
	}

}
