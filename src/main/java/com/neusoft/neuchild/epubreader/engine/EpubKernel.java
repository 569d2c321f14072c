/*
 * Parses an unpacked EPUB directory into an in-memory book model held by one shared instance, then
 * serves page HTML on request. openEpubFile drives the flow. init resets state and builds the DOM
 * parser, parseContainer finds the OPF path, parseOpfFile fills the manifest map and builds the
 * ordered chapter list from the spine, and prrseNcxFile reads title, author and table-of-contents
 * entries. Later calls such as openPageFile, getChapterTitle and getHtmlUrlByIndex read those
 * maps, so they depend on a completed open. Page text is read from disk, decrypted with the key
 * from config.xml when that file exists, and cached per URI until the next init.
 */
package com.neusoft.neuchild.epubreader.engine;

import com.neusoft.neuchild.epubreader.util.DomUtil;
import com.neusoft.neuchild.epubreader.util.FileUtil;
import com.neusoft.neuchild.epubreader.util.NeuLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * EpubKernel 掌握了EPUB文件的信息,创建目录,提供一些相关的数据
 *
 */
public class EpubKernel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Epub文件基本路径 **/
    private String epubBaseDir = "";

    /** OPF文件存储列表 **/
    private List<String> opfList;

    /** 基础数据信息存储Map **/
    private Map<String, String> metadataMap;

    /** Manifest节点Map **/
    private Map<String, EpubManifestItem> manifestItemMap;

    /** NavMap节点Map **/
    private Map<String, EpubNavMapItem> navItemMap;

    /** Spine节点Map **/
    private Map<String, String> spineMap;

    /** 章节列表 **/
    private List<Chapter> mChapterList;

    /** 已读取的页面内容缓存 **/
    private HashMap<String, String> bufferedPages = new HashMap<String, String>();

    /** xml Dom Parser**/
    private DocumentBuilderFactory mDocumentBuilderFactory;
    /**
     * Created in init and reused for every XML file parsed during an open, so init must run before
     * any parse method.
     */
    private DocumentBuilder mDocumentBuilder;

    /** 书名 **/
    private String docTitle;

    /** 作者名 **/
    private String docAuther;

    /** 是否加密标志 **/
    private boolean isEncrypt = false;

    /** 是否已经打开电子书 */
    private boolean isOpened = false;

    /** 当前的key,用于解密页面文件 **/
    private String mKey = null;

    /** Container 文件内的media-type值,用于匹配EPUB文件的OPF文件  **/
    private static final String CONTAINER_FILE_MEDIA_TYPE = "application/oebps-package+xml";

    /** container文件XML **/
    private static final String CONTAINER_FILE = "META-INF/container.xml";

    /** 单例实例 */
    private static EpubKernel instance = new EpubKernel();

    /**
     * Set and read only through setBookID/getBookID; nothing in this class derives it from the
     * EPUB.
     */
    private String mBookID;

    /**
     * Starts true and changes only through setStart; the kernel itself does not read it.
     */
    private boolean isStart = true;

    /**
     * The constructor is private; getInstance hands out the single instance created when the class
     * loads.
     */
    private EpubKernel() {
    }

    /**
     * Get a static instance of the class.
     *
     * @return An instance of the class.
     */
    public static synchronized EpubKernel getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init() throws ParserConfigurationException {
        // 初始化工作
        mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        // The factory keeps its defaults, so the builder is not namespace-aware and tags such as
        // dc:title are matched by their literal prefixed name.
        mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder();
        // Each external entity or DTD reference resolves to an empty stream, so a DOCTYPE naming a
        // DTD does not make the parser read that DTD.
        mDocumentBuilder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // 不加载外部实体和DTD
                return new InputSource(new StringReader(""));
            }
        });

        // Clears the parsed maps, the chapter list and the page cache so results from a previously
        // opened book are not mixed into the next.
        epubBaseDir = "";
        opfList = null;
        metadataMap = null;
        manifestItemMap = null;
        navItemMap = null;
        spineMap = null;

        mChapterList = null;
        bufferedPages = new HashMap<String, String>();

        // Both flags return to closed and unencrypted; openEpubFile sets them again only after
        // parsing returns.
        isOpened = false;
        isEncrypt = false;
    }

    /**
     * 打开EPUB文件
     *
     * @param baseDir 解压后的文件全路径
     */
    public void openEpubFile(String baseDir) throws FileNotFoundException, IOException,
            SAXException,
            ParserConfigurationException {
        NeuLog.d("EpubKernel", "start openEpubFile");
        // 初始化
        init();

        // The base dir is joined to relative paths by plain string concatenation, so it must end
        // with a separator: "/sdcard/book/" + "META-INF/container.xml" works, while "/sdcard/book"
        // would give "/sdcard/bookMETA-INF/container.xml".
        epubBaseDir = baseDir;

        // 解析EPUB文件
        parserEpubFile(epubBaseDir);

        // 存在config文件表示存在密码，接下来读取密码内容
        File configFile = new File(epubBaseDir + "config.xml");
        // A config.xml in the book root is the only sign of encryption; its text goes to
        // FileUtil.getKey and the result becomes mKey, which unencrypt later uses.
        if (configFile.exists()) {
            NeuLog.d("EpubKernel", "has password");
            isEncrypt = true;
            String config = FileUtil.readFileByString(epubBaseDir + "config.xml");
            mKey = FileUtil.getKey(config);
        }

        // Set last, so an exception from any parse step leaves isOpened false.
        isOpened = true;
        NeuLog.d("EpubKernel", "end openEpubFile");
    }

    /**
     * 打开EPUB文件入口
     *
     * @throws FileNotFoundException
     * @throws IOException
     * @throws SAXException
     */
    private void parserEpubFile(String path) throws FileNotFoundException, IOException,
            SAXException {
        // A missing directory returns quietly with the maps and chapter list still null from init,
        // and openEpubFile still marks the book opened. The three steps below must keep their
        // order: the OPF path comes from the container, and the NCX location comes from the OPF
        // manifest.
        NeuLog.d("EpubKernel", "start parserEpubFile");
        // 判断path文件夹是否存在
        File contentFile = new File(path);
        if (!contentFile.exists()) {
            return;
        }

        // 开始分析META-INF/container.xml文件
        parseContainer();
        // 开始分析OPF文件
        parseOpfFile();
        // 开始分析NCX文件
        prrseNcxFile();

        NeuLog.d("EpubKernel", "end parserEpubFile");
    }

    /**
     * 解析META-INF/container.xml
     */
    private void parseContainer() throws FileNotFoundException, IOException, SAXException {
        NeuLog.d("EpubKernel", "start parseContainer");

        String containerFile = epubBaseDir + CONTAINER_FILE;
        System.out.println("container file: " + containerFile);

        File fXmlFile = new File(containerFile);
        FileInputStream is = new FileInputStream(fXmlFile);
        Document doc = mDocumentBuilder.parse(is);

        // Only the first rootfiles element is examined.
        Element nl = (Element) doc.getElementsByTagName("rootfiles").item(0);
        NodeList nodelist = nl.getChildNodes();

        if (nodelist.getLength() > 0) {
            opfList = new ArrayList<String>();
            // 通过rootfile的full-path属性以及media-type属性值,来定位OPF文件的路径
            for (int i = 0; i < nodelist.getLength(); i++) {
                // 获取属性值
                String full_path = DomUtil.getElementAttr(doc,
                        "rootfile", "full-path", i);

                String media_type = DomUtil.getElementAttr(doc,
                        "rootfile", "media-type", i);

                // Only the first rootfile with the OEBPS package media type is kept, so opfList
                // holds at most one path and later code reads element 0.
                if (media_type.equals(CONTAINER_FILE_MEDIA_TYPE)) {
                    opfList.add(full_path);
                    break;
                }
            }
        }
        NeuLog.d("EpubKernel", "end parseContainer");
    }

    /**
     * 解析Opf文件
     *
     * @throws FileNotFoundException
     * @throws IOException
     * @throws SAXException
     */
    private void parseOpfFile() throws FileNotFoundException, IOException, SAXException {
        NeuLog.d("EpubKernel", "start parseOpf");
        // With no OPF path found, nothing else is parsed here, and manifestItemMap and
        // mChapterList stay null.
        if (opfList == null || opfList.size() <= 0) {
            return;
        }

        String opfFile = epubBaseDir + opfList.get(0);
        System.out.println("opfFile: " + opfFile);

        // 读取即将解析的XML文件
        File inputFile = new File(opfFile);
        FileInputStream is = new FileInputStream(inputFile);
        Document doc = mDocumentBuilder.parse(is);

        // 分析metaDate数据
        metadataMap = new HashMap<String, String>();
        // Values come from the first dc:title, dc:creator and dc:description elements; metadataMap
        // is filled but not read elsewhere in this class.
        metadataMap.put("title", DomUtil.getElementValue(doc, "dc:title", 0));
        metadataMap.put("creator", DomUtil.getElementValue(doc, "dc:creator", 0));
        metadataMap.put("description", DomUtil.getElementValue(doc, "dc:description", 0));

        // 分析manifest: Map<ID, 对象>
        Element manifest = (Element) doc.getElementsByTagName("manifest").item(0);
        NodeList manifestNodeList = manifest.getChildNodes();
        if (manifestNodeList.getLength() > 0) {
            manifestItemMap = new HashMap<String, EpubManifestItem>();
            for (int i = 0; i < manifestNodeList.getLength(); i++) {
                Node item = manifestNodeList.item(i);
                // Whitespace text and comment nodes between items are skipped. Items are keyed by
                // id, so a repeated id overwrites the earlier item.
                if (item.getNodeType() == Element.ELEMENT_NODE) {
                    Element e = (Element) item;
                    EpubManifestItem manifestItem = new EpubManifestItem();
                    manifestItem.itemId = e.getAttribute("id");
                    manifestItem.href = e.getAttribute("href");
                    manifestItem.mediaType = e.getAttribute("media-type");
                    manifestItemMap.put(manifestItem.itemId, manifestItem);
                }
            }
        }

        // 读取spine
        Element spine = (Element) doc.getElementsByTagName("spine").item(0);
        spine.getAttribute("toc");

        // 读取itemref的值并生成章节列表
        mChapterList = new ArrayList<Chapter>();
        NodeList itemRefList = doc.getElementsByTagName("itemref");
        if (itemRefList.getLength() > 0) {
            spineMap = new HashMap<String, String>();

            for (int i = 0; i < itemRefList.getLength(); i++) {
                // 通过XML的节点的属性值获取这个节点所指向的资源
                // 把链接引用存储在 mChapterList
                String item = DomUtil.getElementAttr(doc,
                        "itemref", "idref", i);
                // Keys are the reading-order index as a decimal string, so the third itemref is
                // stored under "2" and getHtmlUrlByIndex(2) finds it.
                spineMap.put(String.valueOf(i), item);

                // Each idref must name a manifest item. The chapter receives its resolved file
                // URL, the idref, and the manifest href relative to the OPF folder.
                Chapter chapter = new Chapter(getHrefPath(item), item,
                        manifestItemMap.get(item).href
                );
                mChapterList.add(chapter);
            }
        }
        NeuLog.d("EpubKernel", "end parseOpf");
    }

    /**
     * 返回Opf文件里记录的目录定位，HTML页面的全路径
     *
     * @param tag
     * @return
     */
    private String getHrefPath(String tag) {
        EpubManifestItem manifestItem = manifestItemMap.get(tag);
        return "file:///" + epubBaseDir + pathOffset() + manifestItem.href;
    }

    /**
     * 返回Href和OPF文件存放的位置偏移量
     *
     * @return
     */
    private String pathOffset() {
        // Returns the OPF path up to and including its first slash: "OEBPS/content.opf" gives
        // "OEBPS/", "content.opf" gives "", and "a/b/content.opf" gives "a/".
        String tmp = opfList.get(0);
        if (tmp.indexOf("/") == -1) {
            return "";
        } else {
            return tmp.substring(0, tmp.indexOf("/") + 1);
        }
    }

    /**
     * 读取NCX文件
     */
    private void prrseNcxFile() throws FileNotFoundException, IOException, SAXException {
        NeuLog.d("EpubKernel", "start parseNcx");
        // The NCX is found only by the manifest ids "ncx" and then "ncxtoc"; if neither exists,
        // title, author and the navigation map stay unset.
        EpubManifestItem manifestItem = manifestItemMap.get("ncx");
        if (manifestItem == null) {
            manifestItem = manifestItemMap.get("ncxtoc");
            if (manifestItem == null) {
                NeuLog.d("EpubKernel ncx error", "end parseNcx");
                return;
            }
        }
        // 获取缩略目录信息
        String ncxFile = epubBaseDir + pathOffset() + manifestItem.href;
        // 读取即将解析的XML文件
        File inputFile = new File(ncxFile);
        FileInputStream is = new FileInputStream(inputFile);
        Document doc = mDocumentBuilder.parse(is);

        // Title and author are optional: each is stored only when its element and inner text
        // element exist, and getNodeValue may still return null.
        Element docTitleE = (Element) doc.getElementsByTagName("docTitle").item(0);
        if (null != docTitleE) {
            Element docTitleElement = (Element) docTitleE.getElementsByTagName("text").item(0);
            if (docTitleElement != null) {
                // 保存书籍标题
                docTitle = this.getNodeValue(docTitleElement);
            }
        }
        Element docAuthorE = (Element) doc.getElementsByTagName("docAuthor").item(0);
        if (null != docAuthorE) {
            Element docAuthorElement = (Element) docAuthorE.getElementsByTagName("text").item(0);
            if (docAuthorElement != null) {
                // 保存书籍作者
                docAuther = this.getNodeValue(docAuthorElement);
            }
        }

        // Only direct children of navMap become entries, so a navPoint nested inside another is
        // not added on its own; for each entry, getElementsByTagName takes the first navLabel and
        // content found anywhere beneath it.
        Element navMap = (Element) doc.getElementsByTagName("navMap").item(0);
        NodeList navPointList = navMap.getChildNodes();
        if (navPointList.getLength() > 0) {
            navItemMap = new HashMap<String, EpubNavMapItem>();
            for (int i = 0; i < navPointList.getLength(); i++) {
                Node item = navPointList.item(i);
                if (item.getNodeType() == Element.ELEMENT_NODE) {
                    Element e = (Element) item;
                    EpubNavMapItem navMapItem = new EpubNavMapItem();
                    // 保存ID
                    navMapItem.navId = e.getAttribute("id");
                    // 保存播放顺序
                    navMapItem.playOrder = e.getAttribute("playOrder");
                    // Any failure while reading the label or src, such as a missing navLabel, sets
                    // both to empty strings instead of stopping the parse.
                    try {
                        Element element = (Element) e.getElementsByTagName("navLabel").item(0);
                        // 保存缩略目录标题
                        navMapItem.navLabel = getNodeValue((Element) element.getElementsByTagName(
                                "text").item(0));
                        // 保存指向电子书里的内容路径
                        navMapItem.navSrc = ((Element) e.getElementsByTagName("content").item(0))
                                .getAttribute(
                                        "src");
                    } catch (Exception e1) {
                        // 解析失败时置为空值
                        navMapItem.navLabel = "";
                        navMapItem.navSrc = "";
                    }

                    // Entries are keyed by content src, which getChapterTitle matches against a
                    // chapter's href. A repeated src, including the empty src of failed entries,
                    // replaces the earlier entry.
                    navItemMap.put(navMapItem.navSrc, navMapItem);
                }
            }
        }
        NeuLog.d("EpubKernel", "end parseNcx");
    }

    /**
     * Return HTML，如果第一次，解密并存储否则直接返回缓存的页面
     *
     * @return String
     */
    public String openPageFile(String pageUri) {
        NeuLog.d("EpubKernel", "start openPageFile");
        String fileContent;
        // The cache key is the exact URI string. A read failure returns null and caches nothing,
        // so the next call retries, and entries last until init replaces the map.
        if (bufferedPages.get(pageUri) == null) {
            try {
                fileContent = unencrypt(pageUri);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            bufferedPages.put(pageUri, fileContent);
        } else {
            fileContent = bufferedPages.get(pageUri);
        }
        NeuLog.d("EpubKernel", "end openPageFile");

        return fileContent;
    }

    /**
     * Needs a parsed book, because mChapterList is null from init until parseOpfFile builds it.
     */
    public void resetChapterPageData() {
        for (int i = 0; i < mChapterList.size(); i++) {
            mChapterList.get(i).resetPageData();
        }
    }

    public Map<String, String> getSpineMap() {
        return spineMap;
    }

    public Map<String, EpubNavMapItem> getNavItemMap() {
        return navItemMap;
    }

    /**
     * 通过spine的index来获得指向的HTML位置
     *
     * @return
     */
    public String getHtmlUrlByIndex(int index) {
        // Converts the index to the string key parseOpfFile used (0 becomes "0"), then resolves
        // that idref to a file URL.
        return getHrefPath(spineMap.get(String.valueOf(index)));
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    /**
     * Overrides the flag set from config.xml; unencrypt reads it on every call to choose between
     * decrypting and plain reading.
     */
    public void setEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * 获得章节列表
     *
     * @return List<Chapter>
     */
    public List<Chapter> getChapterList() {
        return mChapterList;
    }

    public Chapter getChapter(int index) {
        return mChapterList.get(index);
    }

    public int getTotalChapter() {
        return mChapterList.size();
    }

    /**
     * The try block covers navItemMap being null when no NCX was parsed. That case, like a chapter
     * href with no exactly matching nav entry, gives an empty title.
     */
    public String getChapterTitle(int chapter) {
        Chapter chapterInfo = mChapterList.get(chapter);
        EpubNavMapItem epubNavMapItem = null;
        try {
            epubNavMapItem = navItemMap.get(chapterInfo.getHref());
        } catch (Exception e) {
        }

        if (epubNavMapItem != null) {
            return epubNavMapItem.navLabel;
        } else {
            return "";
        }
    }

    /**
     * Returns "" rather than null when the NCX had no docAuthor text.
     */
    public String getBookAuther() {
        String result = "";
        if (docAuther != null) {
            result = docAuther;
        }
        return result;
    }

    /**
     * Same rule as the author: "" when no docTitle text was read.
     */
    public String getBookName() {
        String result = "";
        if (docTitle != null) {
            result = docTitle;
        }
        return result;
    }

    public String getBookID() {
        return mBookID;
    }

    public void setBookID(String bookID) {
        this.mBookID = bookID;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        this.isStart = start;
    }

    public String unencrypt(String content) throws IOException {
        content = content.replace("file:///", "");
        byte[] raw;
        if (isEncrypt()) {
            String contentNumberString = content + "@";
            // 读取加密的数据并解密
            byte[] need = FileUtil.readFileByBytes(contentNumberString);
            raw = FileUtil.unencrypt(need, mKey);
        } else {
            raw = FileUtil.readFileByBytes(content);
        }

        return new String(raw, "UTF-8");
    }

    /**
     * Holds one manifest item's id, its href relative to the OPF folder, and its media type;
     * mediaType is stored but not read in this class.
     */
    class EpubManifestItem {

        public String itemId; // <item id="item1"

        public String href; // href="output1.html"

        public String mediaType; // media-type="application/xhtml+xml"

        public EpubManifestItem() {
        }
    }

    /**
     * One top-level navPoint: navLabel is its table-of-contents title and navSrc is the content
     * src that keys it in navItemMap.
     */
    public class EpubNavMapItem {

        public String navId; // <navPoint id="navPoint-1"

        public String playOrder;

        public String navLabel; // 目录的标题

        public String navSrc; // 目录的连接

    }

    /**
     * 通过DOM结构，获取Node下的值。
     *
     * @param e Dom
     */
    private String getNodeValue(Element e) {
        // Returns the trimmed value of the first child only, or null when the element, its first
        // child or that child's value is missing. "<text>  Ch 1 </text>" gives "Ch 1", while an
        // element whose first child is another element gives null.
        if (e == null || e.getFirstChild() == null || e.getFirstChild().getNodeValue() == null) {
            return null;
        }
        return e.getFirstChild().getNodeValue().trim();
    }

}
