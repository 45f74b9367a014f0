// Stands for the food database behind the app's backend: a small table of common foods (per 100 g,
// with a usual portion) and of a few packaged products by barcode, and the plain rules that read
// foods, amounts and units out of a sentence.
package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FoodTable {

    /** One food: values per 100 g; portion = the usual piece, slice or serving in grams. */
    static final class Food {
        final String id, name, otherName, portionLabel;
        final String[] aliases;
        final double kcal, protein, fat, carbs, fiber, sugars, portionGrams;

        Food(String id, String name, String otherName, String aliases, double kcal, double protein, double fat,
             double carbs, double fiber, double sugars, String portionLabel, double portionGrams) {
            this.id = id;
            this.name = name;
            this.otherName = otherName;
            this.aliases = aliases.split("\\|");
            this.kcal = kcal;
            this.protein = protein;
            this.fat = fat;
            this.carbs = carbs;
            this.fiber = fiber;
            this.sugars = sugars;
            this.portionLabel = portionLabel;
            this.portionGrams = portionGrams;
        }
    }

    /** A packaged product found by its barcode. */
    static final class Product {
        final String code, name, brand;
        final Food per100;
        final double servingGrams, packageGrams;

        Product(String code, String name, String brand, Food per100, double servingGrams, double packageGrams) {
            this.code = code;
            this.name = name;
            this.brand = brand;
            this.per100 = per100;
            this.servingGrams = servingGrams;
            this.packageGrams = packageGrams;
        }
    }

    // Aliases are lower-case stems: a word of the text matches when it starts with one.
    static final Food[] FOODS = {
            new Food("apple", "Apple", "Яблоко", "apple|яблок", 52, 0.3, 0.2, 14, 2.4, 10, "piece", 182),
            new Food("banana", "Banana", "Банан", "banana|банан", 89, 1.1, 0.3, 23, 2.6, 12, "piece", 118),
            new Food("orange", "Orange", "Апельсин", "orange|апельсин", 47, 0.9, 0.1, 12, 2.4, 9.4, "piece", 130),
            new Food("egg", "Egg", "Яйцо", "egg|яйц|яиц|омлет|omelet", 155, 13, 11, 1.1, 0, 1.1, "piece", 50),
            new Food("bread", "Bread", "Хлеб", "bread|toast|хлеб|тост", 265, 9, 3.2, 49, 2.7, 5, "slice", 30),
            new Food("rice", "Rice, cooked", "Рис варёный", "rice|рис", 130, 2.7, 0.3, 28, 0.4, 0.1, "plate", 180),
            new Food("buckwheat", "Buckwheat, cooked", "Гречка варёная", "buckwheat|гречк|гречневая", 92, 3.4, 0.6, 20, 2.7, 0.9, "plate", 200),
            new Food("oatmeal", "Oatmeal, cooked", "Овсянка", "oatmeal|porridge|oats|овсян|каша", 71, 2.5, 1.5, 12, 1.7, 0.5, "bowl", 250),
            new Food("pasta", "Pasta, cooked", "Макароны", "pasta|spaghetti|macaroni|макарон|паста|спагетти", 131, 5, 1.1, 25, 1.8, 0.6, "plate", 200),
            new Food("potato", "Potato, boiled", "Картофель варёный", "potato|картоф|картошк|пюре", 87, 1.9, 0.1, 20, 1.8, 0.9, "piece", 150),
            new Food("chicken", "Chicken breast", "Куриная грудка", "chicken|куриц|курин|грудк", 165, 31, 3.6, 0, 0, 0, "portion", 120),
            new Food("beef", "Beef", "Говядина", "beef|steak|говядин|стейк", 250, 26, 15, 0, 0, 0, "portion", 150),
            new Food("salmon", "Salmon", "Лосось", "salmon|fish|лосос|рыб|сёмг|семг", 208, 20, 13, 0, 0, 0, "portion", 150),
            new Food("milk", "Milk", "Молоко", "milk|молок", 52, 3.4, 2.5, 4.8, 0, 4.8, "glass", 250),
            new Food("yogurt", "Yogurt", "Йогурт", "yogurt|yoghurt|йогурт|кефир", 61, 3.5, 3.3, 4.7, 0, 4.7, "cup", 150),
            new Food("cottage", "Cottage cheese", "Творог", "cottage|творог|творож", 121, 17, 5, 1.8, 0, 1.8, "portion", 150),
            new Food("cheese", "Cheese", "Сыр", "cheese|сыр", 402, 25, 33, 1.3, 0, 0.5, "slice", 20),
            new Food("butter", "Butter", "Масло сливочное", "butter|масл", 717, 0.9, 81, 0.1, 0, 0.1, "tbsp", 14),
            new Food("sugar", "Sugar", "Сахар", "sugar|сахар", 387, 0, 0, 100, 0, 100, "tsp", 4),
            new Food("coffee", "Coffee", "Кофе", "coffee|кофе|espresso|americano|latte|капучино|латте", 2, 0.1, 0, 0.3, 0, 0, "cup", 240),
            new Food("tea", "Tea", "Чай", "tea|чай|чая", 1, 0, 0, 0.3, 0, 0, "cup", 240),
            new Food("juice", "Orange juice", "Апельсиновый сок", "juice|сок", 45, 0.7, 0.2, 10, 0.2, 8.4, "glass", 250),
            new Food("tomato", "Tomato", "Помидор", "tomato|помидор|томат", 18, 0.9, 0.2, 3.9, 1.2, 2.6, "piece", 120),
            new Food("cucumber", "Cucumber", "Огурец", "cucumber|огур", 15, 0.7, 0.1, 3.6, 0.5, 1.7, "piece", 200),
            new Food("salad", "Green salad", "Салат", "salad|салат", 20, 1.3, 0.2, 3.5, 1.8, 1.5, "bowl", 150),
            new Food("soup", "Vegetable soup", "Суп", "soup|суп|борщ|borscht", 40, 1.6, 1.5, 5.2, 1, 2, "bowl", 300),
            new Food("pizza", "Pizza", "Пицца", "pizza|пицц", 266, 11, 10, 33, 2.3, 3.6, "slice", 107),
            new Food("chocolate", "Chocolate", "Шоколад", "chocolate|шоколад", 546, 4.9, 31, 61, 7, 48, "piece", 25),
            new Food("nuts", "Almonds", "Миндаль", "almond|nuts|nut|миндал|орех", 579, 21, 50, 22, 12.5, 4.4, "handful", 30),
            new Food("avocado", "Avocado", "Авокадо", "avocado|авокадо", 160, 2, 15, 9, 6.7, 0.7, "piece", 150),
    };

    static final Product[] PRODUCTS = {
            new Product("4607001234562", "Oat bar with honey", "Morning Field",
                    new Food("bar", "Oat bar", "Овсяный батончик", "", 420, 7, 15, 62, 6, 24, "bar", 40), 40, 160),
            new Product("5000112637922", "Cola", "Fizz",
                    new Food("cola", "Cola", "Кола", "", 42, 0, 0, 10.6, 0, 10.6, "can", 330), 330, 330),
            new Product("4600605012345", "Kefir 2.5%", "Dairy Hill",
                    new Food("kefir", "Kefir", "Кефир", "", 53, 3, 2.5, 4, 0, 4, "glass", 250), 250, 900),
    };

    static Food byId(String id) {
        for (Food f : FOODS) if (f.id.equals(id)) return f;
        return null;
    }

    static Product byCode(String code) {
        for (Product p : PRODUCTS) if (p.code.equals(code)) return p;
        return null;
    }

    /** The food whose alias starts a word of the text (the longest alias wins), or null. */
    static Food match(String text) {
        Food best = null;
        int bestLength = 0;
        for (String word : words(text)) {
            for (Food f : FOODS) {
                for (String alias : f.aliases) {
                    if (word.startsWith(alias) && alias.length() > bestLength) {
                        best = f;
                        bestLength = alias.length();
                    }
                }
            }
        }
        return best;
    }

    /** True when the text's words include a Cyrillic one. */
    static boolean cyrillic(String text) {
        return text.matches("(?s).*[а-яё].*");
    }

    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    /** Foods of one sentence, as separate parts: "2 eggs, toast and coffee with milk". */
    static List<String> parts(String text) {
        List<String> out = new ArrayList<>();
        for (String p : text.toLowerCase(Locale.ROOT).split(",|;|\\+|\\n|\\band\\b|\\bwith\\b|(?<=\\s)и(?=\\s)|(?<=\\s)с(?=\\s)|(?<=\\s)со(?=\\s)")) {
            if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    /** An amount read from a part: quantity and unit as written, and grams when the unit gives them. */
    static final class Amount {
        double quantity;
        String unit;
        Double grams;
        boolean given;
    }

    private static final Pattern NUMBER_UNIT = Pattern.compile(
            "(\\d+(?:[.,]\\d+)?)\\s*(kg|кг|g|gr|gram|grams|г|гр|грамм\\p{L}*|ml|мл|l|л|литр\\p{L}*)?(?![\\p{L}])");
    private static final String[][] WORD_NUMBERS = {
            {"half", "0.5"}, {"половин", "0.5"}, {"a", "1"}, {"an", "1"}, {"one", "1"}, {"один", "1"}, {"одн", "1"},
            {"two", "2"}, {"два", "2"}, {"две", "2"}, {"three", "3"}, {"три", "3"}, {"four", "4"}, {"четыре", "4"},
            {"five", "5"}, {"пять", "5"}};

    static Amount amount(String part, Food food) {
        Amount a = new Amount();
        a.quantity = 1;
        a.unit = food.portionLabel;
        Matcher m = NUMBER_UNIT.matcher(part);
        if (m.find()) {
            a.given = true;
            a.quantity = Double.parseDouble(m.group(1).replace(',', '.'));
            String unit = m.group(2) == null ? "" : m.group(2);
            if (unit.startsWith("k") || unit.startsWith("кг")) {
                a.grams = a.quantity * 1000;
                a.quantity = a.grams;
                a.unit = "g";
            } else if (unit.equals("l") || unit.startsWith("л")) {
                a.grams = a.quantity * 1000;
                a.quantity = a.grams;
                a.unit = "ml";
            } else if (unit.startsWith("g") || unit.startsWith("г")) {
                a.grams = a.quantity;
                a.unit = "g";
            } else if (unit.startsWith("m") || unit.startsWith("м")) {
                a.grams = a.quantity;
                a.unit = "ml";
            }
        } else {
            for (String w : words(part)) {
                for (String[] n : WORD_NUMBERS) {
                    if (n[0].length() > 2 ? w.startsWith(n[0]) : w.equals(n[0])) {
                        a.quantity = Double.parseDouble(n[1]);
                        a.given = true;
                        break;
                    }
                }
                if (a.given) break;
            }
        }
        if (a.grams == null) a.grams = a.quantity * food.portionGrams;
        return a;
    }
}
