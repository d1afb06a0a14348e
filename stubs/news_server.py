#!/usr/bin/env python3
"""Stand-in for the practice's news server, which is not here.

Serves the news below over HTTP on 127.0.0.1 at every path, as stuff.GetNews() reads them:
the first line is the title, the remaining lines are the body, both HTML.
Start: python3 stubs/news_server.py [port]   (port 8080 by default)
and point the app at it with -Dnews.url=http://127.0.0.1:8080/
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

NEWS = """<b>Praxisurlaub zwischen den Jahren</b>
Vom 24.12. bis zum 01.01. bleibt die Praxis geschlossen.<br/>
Die Vertretung übernimmt die Kinderarztpraxis am Marktplatz.<br/><br/>
Ab dem 02.01. sind wir wie gewohnt für Sie da."""


class NewsHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = NEWS.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(("127.0.0.1", port), NewsHandler).serve_forever()
