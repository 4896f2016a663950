#!/usr/bin/env python3
"""Stand-in for all of the app's servers, on one port: the OCR server (scan-gateway), the ACS
translate server, Lingvanex, the product list and product price servers and the pay server behind
utils.purchase.Api (SMS login, tokens, purchases, subscriptions, pay channels, orders).

It is a stand-in. OCR runs Debian's tesseract on the decoded image. Translation has no engine: the
answer is the text marked with the target language, and the detected language comes from the
text's script. Billing never answers paid: no paid purchase, no live subscription. SMS login
accepts only the code that this server printed to its log for that number. Signatures and the
Lingvanex bearer are checked with the NATIVE_LIB_KEY environment variable, as native-lib returns it.

    python3 server.py [--port 8765] [--log FILE]
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import re
import secrets
import subprocess
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

KEY = os.environ.get("NATIVE_LIB_KEY", "").encode("utf-8")

# id -> (description, price in yuan, type), the products that utils.purchase.ProductQuery knows. The
# 1-month price is no longer the one that the app ships with (ProductDefaultCache).
PRODUCTS = {
    "1_month": ("1 month Premium", 28.00, "sub"),
    "15_days": ("15 days Premium", 15.00, "sub"),
    "10_days": ("10 days Premium", 9.90, "sub"),
    "Premium_user": ("成为高级用户", 41.00, "nonConsumable"),
}
# Pay channels: id is the app id the app hands to WXAPIFactory for WeChat.
PAY_TOOLS = [{"id": "wx0000000000000000", "payChannel": "WECHAT"},
             {"id": "2021000000000000", "payChannel": "ALIPAY"}]
MERCHANT_ID = "1000000000"

# First matching script decides: (regex, iso_639_1 as the app's language list has it, fullCode).
SCRIPTS = [
    (r"[\u3040-\u30ff]", "ja", "ja_JP"), (r"[\uac00-\ud7af\u1100-\u11ff]", "ko", "ko_KR"),
    (r"[\u4e00-\u9fff\u3400-\u4dbf]", "zh-Hans", "zh-Hans_CN"), (r"[\u0400-\u04ff]", "ru", "ru_RU"),
    (r"[\u0600-\u06ff]", "ar", "ar_SA"), (r"[\u0590-\u05ff]", "he", "he_IL"),
    (r"[\u0370-\u03ff]", "el", "el_GR"), (r"[\u0e00-\u0e7f]", "th", "th_TH"),
    (r"[\u0900-\u097f]", "hi", "hi_IN"), (r"[A-Za-z\u00c0-\u024f]", "en", "en_GB"),
]
CJK = "\u3040-\u30ff\u3400-\u4dbf\u4e00-\u9fff\uac00-\ud7af\u3000-\u303f\uff00-\uffef"

lock = threading.Lock()
sms_codes = {}    # phone -> code printed to the log
customers = {}    # phone -> customerId
tokens = {}       # token -> customerId
orders = {}       # bizNo -> order
log_file = sys.stdout


def log(line):
    with lock:
        log_file.write(time.strftime("%Y-%m-%d %H:%M:%S ") + line + "\n")
        log_file.flush()


def detect(text):
    for pattern, iso, full in SCRIPTS:
        if re.search(pattern, text or ""):
            return iso, full
    return None, None


def signed(body, query):
    expected = hmac.new(KEY, body, hashlib.sha256).hexdigest()
    return hmac.compare_digest(query.get("signature", ""), expected)


def stand_in_sign(params):
    # No merchant key here: a digest of the sorted parameters takes the signature's place.
    text = "&".join("%s=%s" % (k, params[k]) for k in sorted(params))
    return hashlib.sha256(text.encode("utf-8")).hexdigest()


def ok(data=None):
    return 200, {"code": "0", "msg": "success", "data": data}


def fail(code, msg):
    return 200, {"code": code, "msg": msg, "data": None}


def recognize(h, body, query):
    if not signed(body, query):
        return 403, {"success": False, "result": None, "detectedLanguage": None}
    try:
        image = base64.b64decode(json.loads(body)["image_content"])
    except (ValueError, KeyError, TypeError):
        return 400, {"success": False, "result": None, "detectedLanguage": None}
    with tempfile.NamedTemporaryFile(suffix=".img") as f:
        f.write(image)
        f.flush()
        run = subprocess.run(["tesseract", f.name, "stdout", "-l", "chi_sim+eng"],
                             capture_output=True)
    if run.returncode != 0:
        return 500, {"success": False, "result": None, "detectedLanguage": None}
    text = run.stdout.decode("utf-8", "replace").strip()
    # tesseract puts a space between CJK characters; written Chinese has none.
    text = re.sub(r"(?<=[%s]) +(?=[%s])" % (CJK, CJK), "", text)
    return 200, {"success": True, "result": text, "detectedLanguage": detect(text)[0]}


def acs_translate(h, body, query):
    if not signed(body, query):
        return 403, {"translated_text": None, "detected_lang": None}
    req = json.loads(body)
    return 200, {"translated_text": "[%s] %s" % (req["target_lang"], req["source_text"]),
                 "detected_lang": detect(req["source_text"])[0]}


def lingvanex(h, body, query):
    if (h.headers.get("authorization") or "").strip() != "Bearer " + KEY.decode("utf-8"):
        return 401, {"err": "Unauthorized", "result": None, "source": None, "from": None}
    req = json.loads(body)
    full = detect(req["data"])[1]
    return 200, {"err": None, "result": "[%s] %s" % (req["to"], req["data"]), "cacheUse": 0,
                 "source": full, "from": full}


def product_list(h, body, query):
    return 200, {"status": "0", "data": [{"name": k, "description": d, "type": t, "price": p}
                                         for k, (d, p, t) in PRODUCTS.items()]}


def product_price(h, body, query):
    if not signed(body, query):
        return 403, {"code": "403", "msg": "bad signature"}
    product = PRODUCTS.get(json.loads(body).get("name"))
    return ok(product[1]) if product else fail("2", "unknown product")


def sms(h, body, query):
    phone = query.get("mobileNo", "")
    if not phone.isdigit():
        return fail("10001", "Invalid phone number")
    code = "%06d" % secrets.randbelow(1000000)
    with lock:
        sms_codes[phone] = code
    log("SMS code for %s: %s" % (phone, code))
    return ok()


def auth(h, body, query):
    form = {k: v[0] for k, v in parse_qs(body.decode("utf-8")).items()}
    phone = form.get("mobileNo", "")
    with lock:
        if not phone or sms_codes.get(phone) != form.get("authCode"):
            return fail("10001", "Wrong verification code")
        del sms_codes[phone]
        customer = customers.setdefault(phone, "c" + secrets.token_hex(8))
        token = secrets.token_hex(16)
        tokens[token] = customer
    return ok({"token": token, "customerId": customer})


def check_auth(h, body, query):
    return ok(query.get("token") in tokens)


def detail(h, body, query):
    order = orders.get(query.get("bizNo"))
    if order is None:
        return fail("10002", "No such order")
    return ok({"bizNo": order["bizNo"], "paymentStatus": order["paymentStatus"]})


def subscriptions(h, body, query):
    return ok({"customerServiceList": [], "serverTime": int(time.time() * 1000)})


def pay_tools(h, body, query):
    return ok(PAY_TOOLS)


def order(h, body, query):
    req = json.loads(body)
    channel = req.get("payChannel")
    if req.get("customerIdentity") not in tokens.values():
        return fail("10003", "Unknown customer")
    if channel not in ("WECHAT", "ALIPAY"):
        return fail("10004", "Unknown pay channel")
    order_no = "%d%04d" % (time.time() * 1000, secrets.randbelow(10000))
    with lock:
        orders[req["bizNo"]] = {"bizNo": req["bizNo"], "orderNo": order_no, "paymentStatus": "UNPAID"}
    if channel == "WECHAT":
        data = {"appid": PAY_TOOLS[0]["id"], "partnerid": MERCHANT_ID, "prepayid": "wx" + order_no,
                "noncestr": secrets.token_hex(16), "timestamp": str(int(time.time())),
                "package": "Sign=WXPay"}
    else:
        content = {"out_trade_no": order_no, "total_amount": "%.2f" % (req["amount"] / 100.0),
                   "subject": req.get("goodsTitle"), "product_code": "QUICK_MSG_PAY"}
        data = {"app_id": PAY_TOOLS[1]["id"], "method": "alipay.trade.app.pay", "charset": "utf-8",
                "sign_type": "RSA2", "timestamp": time.strftime("%Y-%m-%d %H:%M:%S"),
                "version": "1.0", "biz_content": json.dumps(content, ensure_ascii=False)}
    data["sign"] = stand_in_sign(data)
    return ok(data)


ROUTES = {
    ("POST", "/api/recognize"): recognize,
    ("POST", "/api/translate"): acs_translate,
    ("POST", "/b1/api/v3/translate"): lingvanex,
    ("GET", "/china/api/product_list"): product_list,
    ("POST", "/china/api/product_price/"): product_price,
    ("GET", "/china/api/sms.json"): sms,
    ("POST", "/china/api/auth.json"): auth,
    ("GET", "/china/api/checkAuth.json"): check_auth,
    ("GET", "/china/api/detail.json"): detail,
    ("GET", "/china/api/payTools.json"): pay_tools,
    ("POST", "/china/api/order.json"): order,
}
SUBSCRIPTIONS = re.compile(r"^/china/api/customer/[^/]+/subscriptions\.json$")


class Handler(BaseHTTPRequestHandler):

    def handle_any(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        route = ROUTES.get((self.command, url.path))
        if route is None and self.command == "GET" and SUBSCRIPTIONS.match(url.path):
            route = subscriptions
        try:
            status, answer = route(self, body, query) if route else (404, {"msg": "not found"})
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            status, answer = 400, {"msg": "bad request: %s" % e}
        out = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)
        log("%s %s %d" % (self.command, url.path, status))

    do_GET = do_POST = handle_any

    def log_message(self, format, *args):
        pass


def main():
    global log_file
    parser = argparse.ArgumentParser(description="Stand-in for the app's servers")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--log")
    args = parser.parse_args()
    if args.log:
        log_file = open(args.log, "a", encoding="utf-8")
    log("listening on 127.0.0.1:%d" % args.port)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
