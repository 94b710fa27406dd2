/*
 * Builds an HTML summary of a detected NFC tag and the intent that delivered it, then shows it in
 * a TextView. showTagInfo clears the view and gathers several things into one buffer: the intent
 * action and data, the tag ID in hex, the NDEF type, size and writability when available, the tech
 * list, and each cached NDEF record's ID, size, TNF, type and payload. The buffer is parsed with
 * Html.fromHtml and appended to the view once, at the end.
 */
package com.synotra.asipro.utils;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.synotra.asipro.R;

import java.util.Arrays;

public class NfcTagInfoDisplay {
	// Displays an NFC tag content on a text view
	static public void showTagInfo(Activity activity, TextView tagTextView, Tag detectedTag, Intent intent){
		tagTextView.setVisibility(View.VISIBLE);
		tagTextView.setMovementMethod(new ScrollingMovementMethod());
		StringBuffer buffer = new StringBuffer();
		// The view is cleared here because the result is later appended rather than set, so text
		// from an earlier tag would otherwise remain.
		tagTextView.setText("");
		try{
			buffer.append("<b>Intent action: </b>"+intent.getAction()+"<br>");
			buffer.append("<b>Intent data: </b>"+intent.getDataString()+"<br>");
			// Ndef.get yields null for tags without NDEF support. That null selects the "Empty or
			// not formatted" branch and also skips all record reading below.
			Ndef ndefTag = Ndef.get(detectedTag);
			// Construct the tag's ID from it's bytes values
			byte[] data = detectedTag.getId();
			// For example, ID bytes 0x04 and 0xA1 become "04a1". An empty ID leaves this empty.
			StringBuffer toAppend = new StringBuffer("");
			for (byte b : data) {
				// %02x writes each byte as two hex digits; negative bytes print unsigned.
				toAppend.append(String.format("%02x", b));
			}
			// General tag informations
			buffer.append("<b>ID:</b> "+toAppend+"<br>");
			// If informations are readable
			if (ndefTag!=null){
				buffer.append("<b>Type:</b> "+ndefTag.getType()+"<br>");
				buffer.append("<b>Max size: </b>"+ndefTag.getMaxSize()+"<br>");
				if (ndefTag.isWritable())
					buffer.append("<b>Writable : </b>TRUE<br>");
				else
					buffer.append("<b>Writable :</b> FALSE<br>");
			}else{ // Else empty or not formatted
				buffer.append("<b>Empty or not formatted</b><br>");
			}
			buffer.append("<b>Content type:</b> "+intent.getType()+"<br>");
			buffer.append("<b>Tag technos :</b><br>");
			String[] techlist = detectedTag.getTechList();
			for (int i = 0; i < techlist.length; i++) {
				buffer.append("-"+techlist[i]+"<br>");
			}
			// The cached message is the one read when the tag was discovered, so no tag I/O
			// happens here. It can be null, which the next check handles.
			NdefMessage ndefMessage = null;
			if (ndefTag!=null)
				ndefMessage = ndefTag.getCachedNdefMessage();
			if (ndefMessage!=null && ndefMessage.getRecords()!=null && ndefMessage.getRecords().length>0){
				NdefRecord[] ndefRecords = ndefMessage.getRecords();
				// Records information access
				buffer.append("<b>Nb of Records: </b>"+ndefRecords.length+"<br>");
				for (int i = 0; i <  ndefRecords.length; i++) {
					// Record ID
					String s = new String(ndefRecords[i].getId());
					buffer.append(""+i+"- ID: "+s+"<br>");
					// Whole record size
					int nb = ndefRecords[i].toByteArray().length;
					buffer.append(""+i+"- Size: "+nb+"<br>");
					// Record TNF (Type Name Format)
					switch (ndefRecords[i].getTnf()) {
					case NdefRecord.TNF_EMPTY:
						buffer.append(""+i+"- TNF_EMPTY<br>");
						break;
					case NdefRecord.TNF_WELL_KNOWN:
						buffer.append(""+i+"- TNF_WELL_KNOWN<br>");
						break;
					case NdefRecord.TNF_MIME_MEDIA:
						buffer.append(""+i+"- TNF_MIME_MEDIA<br>");
						break;
					case NdefRecord.TNF_ABSOLUTE_URI:
						buffer.append(""+i+"- TNF_ABSOLUTE_URI<br>");
						break;
					case NdefRecord.TNF_EXTERNAL_TYPE:
						buffer.append(""+i+"- TNF_EXTERNAL_TYPE<br>");
						break;
					case NdefRecord.TNF_UNKNOWN:
						buffer.append(""+i+"- TNF_UNKNOWN<br>");
						break;
					case NdefRecord.TNF_UNCHANGED:
						buffer.append(""+i+"- TNF_UNCHANGED<br>");
						break;
					}
					// Record Type
					if (ndefRecords[i].getTnf() == NdefRecord.TNF_WELL_KNOWN){
						// TNF_WELL_KNOWN
						byte[] type = ndefRecords[i].getType(); 

						if (Arrays.equals(type, NdefRecord.RTD_ALTERNATIVE_CARRIER))
							buffer.append(""+i+"- Type: RTD_ALTERNATIVE_CARRIER<br>");
						else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_CARRIER))
							buffer.append(""+i+"- Type: RTD_HANDOVER_CARRIER<br>");
						else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_REQUEST))
							buffer.append(""+i+"- Type: RTD_HANDOVER_REQUEST <br>");
						else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_SELECT))
							buffer.append(""+i+"- Type: RTD_HANDOVER_SELECT <br>");
						else if (Arrays.equals(type, NdefRecord.RTD_SMART_POSTER))
							buffer.append(""+i+"- Type: RTD_SMART_POSTER <br>");
						else if (Arrays.equals(type, NdefRecord.RTD_TEXT))
							buffer.append(""+i+"- Type: RTD_TEXT<br>");
						else if (Arrays.equals(type, NdefRecord.RTD_URI))
							buffer.append(""+i+"- Type: RTD_URI<br>");
					}else // all other types
						buffer.append(""+i+"- Type: "+new String(ndefRecords[i].getType())+"<br>");
					// Record payload content
					buffer.append(""+i+"- Payload:<br>" +
							"   "+new String(ndefRecords[i].getPayload())+"<br>");
				}
			}
		}catch(Exception e){
			// Lines appended before the failure stay in the buffer, and the error text follows
			// them. The view therefore still shows the partial result.
			buffer.append(activity.getResources().getString(R.string.reading_error));
		}
		// Write the buffer content to the text view
		tagTextView.append(Html.fromHtml(buffer.toString()));
	}
}
