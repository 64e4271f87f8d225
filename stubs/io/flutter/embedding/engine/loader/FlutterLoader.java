// Stand-in for Flutter's embedding: Dart's assets are packed in the apk under flutter_assets/.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
