package com.jalrorel.sdk.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class Cleanup extends Thread implements ResultListener {
  private int kind = -1;
  private int slot = 0;

  private Cleanup(int kind, int slot) {
    this.kind = kind;
    this.slot = slot;
  }

  public static final int getCount(int slot, boolean total) {
    synchronized (stats[slot]) {
      return stats[slot][total ? 0 : 1];
    }
  }

  private static final Vector parseItems(byte[] data) {
    Vector<SerializableRecord> result = new Vector<SerializableRecord>();
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new ByteArrayInputStream(data), null);
      Vector<Endpoint> endpoints = new Vector<Endpoint>();
      SerializableRecord item = null;
      while (true) {
        int eventType = parser.next();
        if (eventType == 1)
          return result;
        String tag = parser.getName();
        if (eventType == 2) {
          if ("newsList".equals(tag))
            continue;
          if ("item".equals(tag)) {
            item = new SerializableRecord();
            endpoints.removeAllElements();
            continue;
          }
          if ("guid".equals(tag)) {
            item.id = SdkUtils.parseIntOrDefault(parser.nextText(), 0);
            continue;
          }
          if ("".equals(tag)) {
            try {
              String d = parser.nextText();
              if (d != null && d.length() > 0) {
                String[] parts = SdkUtils.splitOnChar(d, '.');
                item.name = parts[2] + "." + parts[1] + "." + parts[0];
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            continue;
          }
          if ("image".equals(tag)) {
            String url = parser.getAttributeValue(null, "url");
            String cache = parser.getAttributeValue(null, "cache");
            int w = SdkUtils.parseIntOrDefault(parser.getAttributeValue(null, "width"), 0);
            int h = SdkUtils.parseIntOrDefault(parser.getAttributeValue(null, "height"), 0);
            if (url != null && url.length() > 0)
              item.icon = new ComponentRecord(url, w, h, cache);
            continue;
          }
          if ("banner".equals(tag)) {
            String url = parser.getAttributeValue(null, "url");
            String cache = parser.getAttributeValue(null, "cache");
            int w = SdkUtils.parseIntOrDefault(parser.getAttributeValue(null, "width"), 0);
            int h = SdkUtils.parseIntOrDefault(parser.getAttributeValue(null, "height"), 0);
            if (url != null && url.length() > 0)
              item.banner = new ComponentRecord(url, w, h, cache);
            continue;
          }
          if ("title".equals(tag)) {
            item.label = parser.nextText();
            continue;
          }
          if ("description".equals(tag)) {
            item.url = parser.nextText();
            continue;
          }
          if ("download".equals(tag)) {
            String text = parser.getAttributeValue(null, "text");
            String action = parser.getAttributeValue(null, "action");
            if (text != null && text.length() > 0 && action != null && action.length() > 0)
              endpoints.addElement(new Endpoint(text, null, action, "download"));
            continue;
          }
          if ("more".equals(tag)) {
            String text = parser.getAttributeValue(null, "text");
            String action = parser.getAttributeValue(null, "action");
            if (text != null && text.length() > 0 && action != null && action.length() > 0)
              endpoints.addElement(new Endpoint(text, null, action, "more"));
          }
        } else if (eventType == 3) {
          if ("item".equals(tag) && item != null) {
            if (endpoints.size() > 0) {
              item.items = new Endpoint[endpoints.size()];
              for (int j = 0; j < item.items.length; j++)
                item.items[j] = endpoints.elementAt(j);
            }
            result.addElement(item);
            item = null;
          }
        }
      }
    } catch (Exception ignored) {
      return null;
    }
  }

  static final void refreshAll() {
    for (int i = 0; i < stats.length; i++) {
      if (active[i])
        checkLocale(i);
    }
  }

  public static final void request(int slot, int adId) {
    if (!LicenseCache.isInitialized())
      return;
    if (!isEnabled(slot))
      return;
    if (active[slot])
      return;
    synchronized (stats[slot]) {
      adIds[slot] = adId;
      active[slot] = true;
      running = true;
      checkLocale(slot);
    }
    SdkUtils.sleepQuietly(5L);
  }

  public static final void attachView(int slot, int w, int h, int maxHeight) {
    synchronized (stats[slot]) {
      if (active[slot]) {
        if (isAttached(slot))
          stop(slot);
        attachDims[slot][0] = w;
        attachDims[slot][1] = h;
        attachDims[slot][2] = maxHeight;
        dirty[slot] = false;
        views[slot] = LicenseCache.getHandler().createTexture(slot, w, h, maxHeight, getCount(slot, false), new Cleanup(2, slot), new Cleanup(1, slot));
        attached[slot] = true;
      }
    }
  }

  private static final void enqueue(int type, int slot, Object payload) {
    synchronized (queue) {
      queue.addElement(new Object[] {
        new Integer(type), new Integer(slot), payload
      });
      if (worker == null) {
        worker = new Cleanup(-1, slot);
        worker.start();
        Thread.yield();
      }
    }
  }

  private static final void updateStats(SerializableRecord[] items, int slot) {
    int maxId = -1;
    synchronized (stats[slot]) {
      int[] prev = new int[stats[slot].length];
      System.arraycopy(stats[slot], 0, prev, 0, stats[slot].length);
      if (items == null) {
        stats[slot][0] = 0;
        stats[slot][1] = 0;
        stats[slot][2] = -1;
      } else {
        stats[slot][0] = items.length;
        int unread = 0;
        for (int i = 0; i < items.length; i++) {
          if (items[i] != null) {
            if (!items[i].enabled)
              unread++;
            if (items[i].id > maxId)
              maxId = items[i].id;
          }
        }
        stats[slot][1] = unread;
        stats[slot][2] = maxId;
      }
      for (int i = 0; i < stats[slot].length; i++) {
        if (stats[slot][i] != prev[i]) {
          dirty[slot] = true;
          break;
        }
      }
    }
  }

  private static final void saveCache(SerializableRecord[] items, int slot, String lang) {
    synchronized (keyPrefix) {
      try {
        String path = cacheKey(slot, lang);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataWriter dw = new DataWriter(baos);
        dw.writeInt(items.length);
        for (int i = 0; i < items.length; i++)
          items[i].writeTo(dw);
        SdkUtils.closeWriter(dw);
        byte[] data = baos.toByteArray();
        SdkUtils.writeRecord(path, data);
      } catch (Exception ignored) {}
    }
  }

  public static final boolean isEnabled(int slot) {
    return Localizer.getBoolean(slotKeys[slot], false);
  }

  private static final SerializableRecord[] loadCache(int slot, String lang) {
    synchronized (keyPrefix) {
      try {
        DataReader dr = SdkUtils.openRecordReader(cacheKey(slot, lang));
        SerializableRecord[] result = new SerializableRecord[dr.readInt()];
        for (int i = 0; i < result.length; i++)
          result[i] = (new SerializableRecord()).readFrom(dr);
        SdkUtils.closeReader(dr);
        return result;
      } catch (Exception ignored) {
        return null;
      }
    }
  }

  private static final SerializableRecord[] fetchItems(String url) {
    try {
      byte[] data = SdkUtils.httpRequest(url, "", (byte[]) null);
      if (data == null)
        return null;
      Vector parsed = parseItems(data);
      if (parsed != null) {
        SerializableRecord[] arr = new SerializableRecord[parsed.size()];
        for (int i = 0; i < arr.length; i++)
          arr[i] = (SerializableRecord) parsed.elementAt(i);
        return arr;
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }

  private static final SerializableRecord[] markRead(SerializableRecord[] items, SerializableRecord[] fetched) {
    SerializableRecord[] result = items;
    synchronized (keyPrefix) {
      boolean updated = false;
      if (result != null && fetched != null) {
        for (int i = 0; i < result.length; i++) {
          try {
            if (result[i] != null && !result[i].enabled) {
              for (int j = 0; j < fetched.length; j++) {
                if (fetched[j] == null || fetched[j].id != result[i].id || !fetched[j].enabled)
                  continue;
                result[i].enabled = true;
                updated = true;
                break;
              }
            }
          } catch (Exception ignored) {}
        }
      }
      if (!updated)
        result = null;
    }
    return result;
  }

  private static final String cacheKey(int slot, String lang) {
    return LicenseCache.getStorePath() + keyPrefix + slot + lang;
  }

  static final void refresh() {
    if (!running)
      return;
    for (int slot = 0; slot < stats.length; slot++) {
      if (!active[slot])
        continue;
      if (loaded[slot]) {
        synchronized (stats[slot]) {
          fetch(slot);
          loaded[slot] = false;
        }
      }
      if (dirty[slot]) {
        synchronized (stats[slot]) {
          if (isAttached(slot))
            attachView(slot, attachDims[slot][0], attachDims[slot][1], attachDims[slot][2]);
          dirty[slot] = false;
        }
      }
    }
  }

  private static final SerializableRecord[] mergeItems(SerializableRecord[] cached, SerializableRecord[] fetched) {
    if (cached != null) {
      if (fetched != null && fetched.length > 0) {
        Vector merged = new Vector();
        int maxId = -1;
        SerializableRecord injected = null;
        for (int i = 0; i < cached.length; i++) {
          SerializableRecord rec = cached[i];
          if (rec != null) {
            merged.addElement(rec);
            if (rec.id > maxId)
              maxId = rec.id;
            if (rec.id == -1)
              injected = rec;
          }
        }
        for (int i = 0; i < fetched.length; i++) {
          SerializableRecord rec = fetched[i];
          if (rec != null && (rec.id > maxId || rec.id == -1)) {
            if (rec.id == -1) {
              if (injected != null) {
                injected.enabled = false;
              } else {
                merged.addElement(rec);
              }
            } else if (rec.id > maxId) {
              merged.addElement(rec);
            }
          }
        }
        // Keep at most 15 entries, dropping already-read ones first
        int iter = 0;
        while (merged.size() > 15 && iter < merged.size()) {
          SerializableRecord rec = (SerializableRecord) merged.elementAt(iter);
          if (!rec.enabled) {
            iter++;
            continue;
          }
          merged.removeElement(rec);
        }
        SerializableRecord[] result = new SerializableRecord[merged.size()];
        for (int i = 0; i < result.length; i++)
          result[i] = (SerializableRecord) merged.elementAt(i);
        return result;
      }
    } else if (fetched != null && fetched.length > 0) {
      return fetched;
    }
    return null;
  }

  public static final void fetch(int slot) {
    synchronized (stats[slot]) {
      if (active[slot] && !requests[slot]) {
        SerializableRecord[] cached = loadCache(slot, Localizer.getLanguageCodes()[Localizer.getLanguageIndex()]);
        if (cached != null && cached.length > 0) {
          LicenseCache.getHandler().createItems(slot, cached, new Cleanup(0, slot));
          requests[slot] = true;
        }
      }
    }
  }

  public static final void stop(int slot) {
    synchronized (stats[slot]) {
      if (active[slot]) {
        if (isAttached(slot)) {
          if (views[slot] != null)
            views[slot].dispose();
          views[slot] = null;
          attached[slot] = false;
        }
      }
    }
  }

  public static final boolean isAttached(int slot) {
    synchronized (stats[slot]) {
      return attached[slot];
    }
  }

  private static final void checkLocale(int slot) {
    synchronized (stats[slot]) {
      String currentLang = Localizer.getLanguageCodes()[Localizer.getLanguageIndex()];
      if (currentLang != null && !currentLang.equals(lastLocale[slot])) {
        lastLocale[slot] = currentLang;
        if (LicenseCache.isInitialized()) {
          if (active[slot])
            enqueue(0, slot, null);
        }
      }
    }
  }

  @Override
  public void onResult(Object result) {
    try {
      switch (kind) {
        case 0:
          if (result != null)
            enqueue(1, slot, result);
          requests[slot] = false;
          break;
        case 2:
          loaded[slot] = true;
          break;
      }
    } catch (Exception ignored) {}
  }

  public void run() {
    synchronized (lock) {
      while (LicenseCache.isInitialized() && running) {
        try {
          int type, slot;
          Object payload;
          synchronized (queue) {
            // The worker finishes once the queue is drained
            if (queue.size() <= 0) {
              if (worker == this)
                worker = null;
              break;
            }
            Object[] entry = (Object[]) queue.elementAt(0);
            queue.removeElement(entry);
            type = ((Integer) entry[0]).intValue();
            slot = ((Integer) entry[1]).intValue();
            payload = entry[2];
          }
          if (active[slot]) {
            String lang = Localizer.getLanguageCodes()[Localizer.getLanguageIndex()];
            switch (type) {
              case 0:
                SerializableRecord[] cache = loadCache(slot, lang);
                updateStats(cache, slot);
                String url = Localizer.get("");
                if (url == null) {
                  url = DEFAULT_URL;
                }
                Cache storeCache = KeyBlocker.getCache();
                int lastId = storeCache == null ? -1 : storeCache.getId();
                String[] from = {};
                String[] to = {};
                SerializableRecord[] fetched = fetchItems(SdkUtils.replaceAllStrings(url, from, to));
                if (fetched == null)
                  fetched = new SerializableRecord[] {
                    new SerializableRecord(-1, null, Localizer.get(Localizer.KEY_26), Localizer.get(Localizer.KEY_27), null, null, null, false)
                  };
                cache = mergeItems(cache, fetched);
                if (cache != null) {
                  saveCache(cache, slot, lang);
                  updateStats(cache, slot);
                }
                break;
              case 1:
                SerializableRecord[] updated = markRead(loadCache(slot, lang), (SerializableRecord[]) payload);
                if (updated != null) {
                  saveCache(updated, slot, lang);
                  updateStats(updated, slot);
                }
                break;
            }
          }
        } catch (Exception ignored) {}
      }
    }
  }

  private static final String DEFAULT_URL = "https://news.example/external/api/news/latest/?user_id=[uid]&game_version=[gv]&lang=[l]&game_id=[gid]&api_version=[av]&last_id=[lid]&special=[spec]&channel=[ch]";

  private static final Object lock = new Object();

  private static final Vector queue = new Vector();

  private static final int[][] attachDims = new int[2][3];

  private static final int[][] stats = new int[2][3];

  private static final String[] slotKeys = new String[2];

  private static final int[] adIds = new int[2];

  private static final String[] lastLocale = new String[2];

  private static final boolean[] active = new boolean[2];

  private static final boolean[] requests = new boolean[2];

  private static final boolean[] loaded = new boolean[2];

  private static final boolean[] dirty = new boolean[2];

  private static final boolean[] attached = new boolean[2];

  private static final Action[] views = new Action[2];

  private static Cleanup worker = null;

  private static boolean running = false;

  static {
    for (int i = 0; i < slotKeys.length; i++)
      slotKeys[i] = "SARTEN" + i;
    for (int i = 0; i < adIds.length; i++)
      adIds[i] = -1;
    for (int i = 0; i < stats.length; i++)
      stats[i] = new int[] {
        0, 0, -1
      };
    for (int i = 0; i < attachDims.length; i++)
      attachDims[i] = new int[] {
        0, 0, 0
      };
  }

  private static final String keyPrefix = new String(new byte[] {});
}
