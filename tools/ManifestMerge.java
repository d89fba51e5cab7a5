/*
 * Merges manifests over DOM trees. main parses the app manifest, indexes its application children
 * by tag and android:name, and collects its permission names. It then walks each library manifest
 * in argument order, inserting new permissions ahead of the application element and adding each
 * application child either as a new entry or as extra children of a same-keyed entry. Library
 * nodes are cleaned on import using the library's package; a final clean over the whole app tree
 * applies the app package to the app's own attributes and leaves already-absolute library names
 * unchanged.
 */
import java.io.File;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Minimal manifest merger (no Android SDK): app manifest + library AndroidManifest.xml files.
 * Copies library <uses-permission> and <application> children (activity, service, receiver,
 * provider, meta-data, ...) into the app manifest, deduplicated by android:name; children of
 * same-named components (e.g. Firebase's ComponentDiscoveryService meta-data) are unioned.
 * Expands ${applicationId}, makes ".Relative" class names absolute, drops tools:node="remove"
 * elements and all tools:* attributes, and drops <uses-sdk> from libraries.
 * usage: java ManifestMerge.java OUT APP_MANIFEST [LIB_MANIFEST...]
 */
public class ManifestMerge {
    static final String A = "http://schemas.android.com/apk/res/android";
    static final String T = "http://schemas.android.com/tools";

    /**
     * args[0] is the output, args[1] the app manifest and args[2] onward the libraries; fewer than
     * two arguments throws on array access.
     */
    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(new File(args[1]));
        Element root = app.getDocumentElement();
        String appPkg = root.getAttribute("package");
        Element appApp = child(root, "application");
        if (appApp == null) { appApp = app.createElement("application"); root.appendChild(appApp); }
        Map<String, Element> byName = new HashMap<>();
        for (Element e : children(appApp)) byName.put(key(e), e);
        Set<String> perms = new HashSet<>();
        // startsWith also catches uses-permission-sdk-23. The app's own removed permissions are
        // counted here, so libraries cannot add them back, and the final clean drops the app's
        // copy.
        for (Element e : children(root)) if (e.getTagName().startsWith("uses-permission")) perms.add(e.getAttributeNS(A, "name"));
        for (int i = 2; i < args.length; i++) {
            Document lib = f.newDocumentBuilder().parse(new File(args[i]));
            Element lroot = lib.getDocumentElement();
            String libPkg = lroot.getAttribute("package");
            for (Element e : children(lroot)) {
                // perms.add runs before the removal check, so a library permission marked for
                // removal still claims its name, and a later library's copy of it is skipped.
                if (e.getTagName().startsWith("uses-permission") && perms.add(e.getAttributeNS(A, "name")) && !removed(e))
                    root.insertBefore(clean(app.importNode(e, true), appPkg, libPkg), appApp);
            }
            Element lapp = child(lroot, "application");
            if (lapp == null) continue;
            for (Element e : children(lapp)) {
                if (removed(e)) continue;
                Element imp = (Element) clean(app.importNode(e, true), appPkg, libPkg);
                String k = key(imp);
                Element existing = byName.get(k);
                if (existing == null) { appApp.appendChild(imp); byName.put(k, imp); continue; }
                Set<String> have = new HashSet<>();
                for (Element c : children(existing)) have.add(key(c));
                // Only children with a new key are cloned in; the existing element's own
                // attributes stay as they are.
                for (Element c : children(imp)) if (have.add(key(c))) existing.appendChild(c.cloneNode(true));
            }
        }
        clean(root, appPkg, appPkg);
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(app), new StreamResult(new File(args[0])));
    }

    /**
     * Elements without android:name share one key per tag, so two unnamed intent-filter children
     * both key as "intent-filter|" and only the first survives a union.
     */
    static String key(Element e) { return e.getTagName() + "|" + e.getAttributeNS(A, "name"); }
    static boolean removed(Element e) { return e.getAttributeNS(T, "node").startsWith("remove"); }

    static Node clean(Node n, String appPkg, String libPkg) {
        if (n instanceof Element) {
            Element e = (Element) n;
            NamedNodeMap at = e.getAttributes();
            // Walks backwards because removing an attribute shifts the later indices of the live
            // map.
            for (int i = at.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) at.item(i);
                if (T.equals(a.getNamespaceURI()) || (a.getName().startsWith("xmlns:") && T.equals(a.getValue()))) { e.removeAttributeNode(a); continue; }
                String v = a.getValue().replace("${applicationId}", appPkg);
                // For example, libPkg com.lib turns .Svc into com.lib.Svc; meta-data and uses-*
                // names are not class names and stay as written.
                if (A.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && v.startsWith(".")
                        && !e.getTagName().equals("meta-data") && !e.getTagName().startsWith("uses-")) v = libPkg + v;
                a.setValue(v);
            }
            // The list is a snapshot, so removing a child does not disturb the loop.
            List<Element> kids = children(e);
            for (Element c : kids) { if (removed(c)) e.removeChild(c); else clean(c, appPkg, libPkg); }
        }
        return n;
    }

    static Element child(Element p, String tag) { for (Element e : children(p)) if (e.getTagName().equals(tag)) return e; return null; }

    static List<Element> children(Element p) {
        List<Element> l = new ArrayList<>();
        for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }
}
