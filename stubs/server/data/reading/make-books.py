#!/usr/bin/env python3
# Makes the reading area's small book files: a two-chapter EPUB (no folder entries, so the
# reader's unzip never meets a directory) and a .ygb book (a zip of page files and a book.xml).
import os, zipfile

here = os.path.dirname(os.path.abspath(__file__))
books = os.path.join(here, "books")
os.makedirs(books, exist_ok=True)

CONTAINER = """<?xml version="1.0" encoding="UTF-8"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
<rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>
</container>"""

def chapter(n, title, text):
    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
            "<head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>" % (title, title, text))

def epub(path, title, author, chapters):
    manifest = "".join('<item id="c%d" href="c%d.html" media-type="application/xhtml+xml"/>' % (i, i)
                       for i in range(len(chapters)))
    spine = "".join('<itemref idref="c%d"/>' % i for i in range(len(chapters)))
    opf = ('<?xml version="1.0" encoding="UTF-8"?>\n<package xmlns="http://www.idpf.org/2007/opf" version="2.0">'
           '<metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>%s</dc:title><dc:creator>%s</dc:creator>'
           '<dc:description>%s</dc:description></metadata>'
           '<manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>%s</manifest>'
           '<spine toc="ncx">%s</spine></package>' % (title, author, title, manifest, spine))
    nav = "".join('<navPoint id="n%d" playOrder="%d"><navLabel><text>%s</text></navLabel><content src="c%d.html"/></navPoint>'
                  % (i, i + 1, t, i) for i, (t, _) in enumerate(chapters))
    ncx = ('<?xml version="1.0" encoding="UTF-8"?>\n<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1">'
           '<docTitle><text>%s</text></docTitle><navMap>%s</navMap></ncx>' % (title, nav))
    with zipfile.ZipFile(path, "w") as z:
        z.writestr(zipfile.ZipInfo("mimetype"), "application/epub+zip")
        z.writestr("META-INF/container.xml", CONTAINER)
        z.writestr("OEBPS/content.opf", opf)
        z.writestr("OEBPS/toc.ncx", ncx)
        for i, (t, text) in enumerate(chapters):
            z.writestr("OEBPS/c%d.html" % i, chapter(i, t, text))

epub(os.path.join(books, "b101.epub"), "小熊过河", "童书作者",
     [("第一章 小熊出门", "小熊背着书包出门了。"), ("第二章 过河", "小熊踩着石头过了河。")])
epub(os.path.join(books, "b101-try.epub"), "小熊过河（试读）", "童书作者",
     [("第一章 小熊出门", "小熊背着书包出门了。")])

with zipfile.ZipFile(os.path.join(books, "b102.ygb"), "w") as z:
    z.writestr("book.xml", '<?xml version="1.0" encoding="UTF-8"?>\n<book title="会唱歌的树"><page src="p1.html"/><page src="p2.html"/></book>')
    z.writestr("p1.html", "<html><body><p>森林里有一棵会唱歌的树。</p></body></html>")
    z.writestr("p2.html", "<html><body><p>小鸟们每天都来听它唱歌。</p></body></html>")
