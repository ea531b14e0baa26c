#!/usr/bin/env python3
"""Stand-ins for the three HTTP services the code talks to, which cannot be reached from here.

  package-master DIR [PORT]  the package master: GET /get.cgi?s3key=KEY serves the file KEY from DIR
                             (404 when it is absent, 400 without a key)
  metadata RECORDS [PORT]    the package-metadata service: GET /BMDS?method=getPackageVersionByVersionSet
                             &packageName=..&majorVersion=..&versionSetName=.. answers the XML record
                             from RECORDS (a JSON list of objects, one per release, holding the fields
                             below), or a root element <null/> when it has none
  locality [PORT]            the network locality service: GET /FindNearestUnweighted-1.0?src=A&dest=B,C
                             answers "Status: OK" then the dest addresses, nearest to src first (most
                             leading bits in common, ties in request order)

Each listens on 127.0.0.1 (PORT 0 or none picks a free port), prints "listening on PORT" and serves
until killed.
"""
import ipaddress
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

RECORD_FIELDS = ["packageName", "majorVersionString", "y", "z", "packageVersionId", "versionSetName",
                 "branchName", "branchCLN", "sourceLocation", "requester", "releaseDate", "releaseNotes"]


def package_master(path, query, folder):
    key = query.get("s3key", [""])[0]
    if path != "/get.cgi" or not key:
        return 400, b"missing s3key\n"
    file = os.path.join(folder, key)
    if os.path.dirname(os.path.abspath(file)) != os.path.abspath(folder) or not os.path.isfile(file):
        return 404, b"no such key\n"
    with open(file, "rb") as f:
        return 200, f.read()


def metadata(path, query, records_file):
    args = {k: v[0] for k, v in query.items()}
    if path != "/BMDS" or args.get("method") != "getPackageVersionByVersionSet":
        return 400, b"unknown method\n"
    with open(records_file) as f:
        records = json.load(f)
    for record in records:
        if (record.get("packageName"), record.get("majorVersionString"), record.get("versionSetName")) == \
                (args.get("packageName"), args.get("majorVersion"), args.get("versionSetName")):
            fields = "".join("<%s>%s</%s>" % (k, escape(str(record.get(k, ""))), k) for k in RECORD_FIELDS)
            return 200, ("<PackageVersion>%s</PackageVersion>\n" % fields).encode()
    return 200, b"<null/>\n"


def common_bits(a, b):
    if a.version != b.version:
        return 0
    return a.max_prefixlen - (int(a) ^ int(b)).bit_length()


def locality(path, query, _):
    try:
        if path != "/FindNearestUnweighted-1.0":
            raise ValueError("unknown method " + path)
        src = ipaddress.ip_address(query["src"][0])
        dests = [ipaddress.ip_address(d) for d in query["dest"][0].split(",")]
    except (KeyError, ValueError) as e:
        return 200, ("Status: bad request: %s\n" % e).encode()
    nearest = sorted(dests, key=lambda d: -common_bits(src, d))
    return 200, ("Status: OK\n" + "".join("%s\n" % d for d in nearest)).encode()


SERVICES = {"package-master": package_master, "metadata": metadata, "locality": locality}


def main(argv):
    if len(argv) < 2 or argv[1] not in SERVICES:
        sys.exit(__doc__)
    service = SERVICES[argv[1]]
    arg = argv[2] if service is not locality else None
    rest = argv[3:] if arg is not None else argv[2:]
    port = int(rest[0]) if rest else 0

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlsplit(self.path)
            code, body = service(url.path, parse_qs(url.query), arg)
            self.send_response(code)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, fmt, *args):
            sys.stderr.write("%s %s\n" % (argv[1], fmt % args))

    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main(sys.argv)
