/*
 * Runs off the main thread to turn every installed application into an AppInfo. Each AppInfo gets
 * a version label, storage location, shared user id, required features, services, installer label,
 * requested permissions and five lines per signing certificate. Along the way it merges
 * permissions into fragment.permissionsBySharedUser, keyed by shared user id. Each app is tested
 * against fragment.filterMode as it is built, and the kept list is posted whole as message 2,
 * which AppListHandler merges into the cache. A failure for one app never stops the others.
 */
package com.synotra.asipro.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Background loader: builds an AppInfo for each installed app, filters the list by filterMode, and
 * posts it to listHandler as message 2.
 */
class AppLoader implements Runnable {

	AppLoader(ApplicationManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The fragment must still be attached, because getActivity supplies the PackageManager
		// used for every lookup below.
		PackageManager packagemanager = fragment.getActivity()
				.getPackageManager();
		// Flags 0 gives plain ApplicationInfo entries. The details come from the per-package
		// getPackageInfo call with the four GET_ flags.
		List list = packagemanager.getInstalledApplications(0);
		ArrayList arraylist = new ArrayList();
		int i = list.size();
		for (int j = 0; j < i; j++) {
			PackageInfo packageinfo = null;
			ApplicationInfo applicationinfo = (ApplicationInfo) list.get(j);
			// A fresh AppInfo for each app. Fields not reached before an exception keep their
			// defaults.
			AppInfo appinfo = new AppInfo();
			appinfo.applicationInfo = applicationinfo;
			// Any exception for one app leaves its AppInfo partly filled. The app is still tested
			// against the filter below.
			try {
				Signature signatures[];
				int i1;
				X509Certificate certificate;
				packageinfo = packagemanager.getPackageInfo(
					applicationinfo.packageName,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES | PackageManager.GET_SERVICES | PackageManager.GET_CONFIGURATIONS
				);
				// The version label is HTML. For example, with versionName null and versionCode
				// 42, it becomes "<b><u>" + version + "</u></b>: 42".
				appinfo.versionText = "<b><u>" + fragment.version + "</u></b>: "
						+ (packageinfo.versionName != null ? packageinfo.versionName
								: String.valueOf(packageinfo.versionCode));
				appinfo.versionCode = packageinfo.versionCode;
				// Location is inferred only from substrings of sourceDir. A null sourceDir leaves
				// both flags false.
				if ((applicationinfo.sourceDir != null)
						&& applicationinfo.sourceDir.contains("/data/app-private")) {
					// copyProtected is only ever set to true, so an app outside that path keeps
					// the AppInfo default.
					appinfo.copyProtected = true;
				}
				if ((applicationinfo.sourceDir != null)
						&& applicationinfo.sourceDir.contains("/mnt/asec")) {
					appinfo.onSdCard = true;
				}
				else {
					appinfo.onSdCard = false;
				}
				appinfo.sharedUserId = packageinfo.sharedUserId;
				String features[] = null;
				if (packageinfo.reqFeatures != null) {
					features = new String[packageinfo.reqFeatures.length];
					for (int k = 0; k < packageinfo.reqFeatures.length; k++) {
						features[k] = packageinfo.reqFeatures[k].name;
					}
				}
				// Stays null, not an empty array, when the package declares no required features.
				appinfo.requiredFeatures = features;
				// When the package has no services, appinfo.services is not assigned at all.
				if (packageinfo.services != null) {
					String serviceNames[] = new String[packageinfo.services.length];
					for (int l = 0; l < packageinfo.services.length; l++) {
						serviceNames[l] = packageinfo.services[l].name;
					}
					appinfo.services = serviceNames;
				}
				// FLAG_SYSTEM marks a system app. System apps get "System" as installer
				// without a lookup.
				appinfo.systemApp = (applicationinfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
				if (appinfo.systemApp) {
					appinfo.installer = "System";
				} else {
					// A null result means no installer is recorded for the package, and it is
					// shown as "Side load".
					appinfo.installer = packagemanager.getInstallerPackageName(
							applicationinfo.packageName
					);
					if (appinfo.installer == null) {
					 	appinfo.installer = "Side load";
					} else {
						// If the installer package is not installed, the installer stays as the raw
						// package name.
						try {
							ApplicationInfo installerInfo = packagemanager.getApplicationInfo(appinfo.installer, 0);
							String installerLabel = packagemanager.getApplicationLabel(installerInfo).toString();
							if (installerLabel != null) {
								appinfo.installer = installerLabel;
							}
						} catch (PackageManager.NameNotFoundException notInstalled) {
						}
					}
				}
				appinfo.permissions = packageinfo.requestedPermissions;
				String s;
				// permissionsBySharedUser collects permissions per shared user id, joined with "@".
				// For example, "A@B" plus permissions B and C gives "A@B@C". Membership is a test
				// for the whole name between "@" marks.
				if ((appinfo.permissions != null) && (appinfo.sharedUserId != null)) {
					if (fragment.permissionsBySharedUser.containsKey(appinfo.sharedUserId)) {
						s = (String) fragment.permissionsBySharedUser.get(appinfo.sharedUserId);
						for (int i2 = 0; i2 < appinfo.permissions.length; i2++) {
							if (("@" + s + "@").contains("@" + appinfo.permissions[i2] + "@")) {
								continue;
							}
							s = s + "@" + appinfo.permissions[i2];
						}
						// The merged string replaces the old entry, so each shared user id holds
						// one growing "@"-joined set built from all its apps.
						fragment.permissionsBySharedUser.put(appinfo.sharedUserId, s);
					} else {
						// The first app seen for an id stores fragment.join of its permissions as
						// the starting set.
						fragment.permissionsBySharedUser.put(appinfo.sharedUserId,
								fragment.join(appinfo.permissions));
					}
				}
				// five description lines per signing certificate
				String certificateLines[];
				String subject;
				String issuer;
				String validity;
				signatures = packageinfo.signatures;
				// A null signatures array throws here, so the outer catch leaves certificates
				// unset for this app.
				int count = signatures.length;
				// Each certificate owns five consecutive slots. For example, with two certificates
				// there are ten slots, and certificate 1 fills slots 5 to 9.
				certificateLines = new String[5*count];
				// One factory parses every certificate of this app.
				CertificateFactory certificatefactory = CertificateFactory.getInstance("X509");
				for(i1 = 0; i1 < count; i1++) {
					try {
						byte encoded[] = signatures[i1].toByteArray();
						certificate = (X509Certificate) certificatefactory
							.generateCertificate(
								new ByteArrayInputStream(encoded)
							);
						subject = certificate.getSubjectDN().getName();
						issuer = certificate.getIssuerDN().toString();
						validity = "Valid from " + certificate.getNotBefore() + " to "
								+ certificate.getNotAfter();
						String serial = "Serial number " + certificate.getSerialNumber();
						String generatedWith = "Generated with " + certificate.getSigAlgName();
						certificateLines[i1*5]=" "+i1+" - Certificate for "+subject;
						certificateLines[i1*5+1] =" "+i1+" - Certificate issued by "+issuer;
						certificateLines[i1*5+2] =" "+i1+" - "+validity;
						certificateLines[i1*5+3] =" "+i1+" - "+serial;
						certificateLines[i1*5+4] =" "+i1+" - "+generatedWith;
					} catch (CertificateException certificateexception) {
						certificateexception.printStackTrace();
						// A certificate that fails to parse leaves its five slots null.
						continue;
					}
				}
				appinfo.certificates = certificateLines;
			} catch (Exception exception1) {
				exception1.printStackTrace();
			}
			// filterMode 0 keeps every app, 1 only system apps, 2 only non-system apps, 3 only
			// apps on the SD card. Any other value keeps none.
			if ((fragment.filterMode == 0)
					|| ((fragment.filterMode == 1) && appinfo.systemApp)
					|| ((fragment.filterMode == 2) && !appinfo.systemApp)
					|| ((fragment.filterMode == 3) && appinfo.onSdCard)) {
				arraylist.add(appinfo);
			}
		}

		// Sent once, after the whole loop, so the list arrives at the handler in one piece. An
		// empty list still goes through message 2.
		fragment.listHandler.sendMessage(fragment.listHandler.obtainMessage(2,
				arraylist));
	}

	final ApplicationManagerFragment fragment;
}
