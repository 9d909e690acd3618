#!/usr/bin/env bash
# Seeds, with the master key, the cloud content of the sample tour: the Feed's hash tag, one Captions
# row per detail image (Caption_Id is the text after "detail_" in the image name) and the data version.
set -euo pipefail
url=http://127.0.0.1:1337/parse
post() {
  curl -sf -X "$1" "$url/$2" -H "X-Parse-Application-Id: itour" -H "X-Parse-Master-Key: itour-master" \
    -H "Content-Type: application/json" -d "$3" > /dev/null
}
post POST classes/Feed '{"hash_tag": "#DaltonCivilWar"}'
caption() {
  post POST classes/Captions "{\"Fields\": [
    {\"FieldName\": \"Caption_Id\", \"FieldType\": \"String\", \"FieldValue\": \"$1\"},
    {\"FieldName\": \"Caption_Name\", \"FieldType\": \"String\", \"FieldValue\": \"$2\"}]}"
}
caption 1_1 "The cemetery gate, built in 1850."
caption 1_2 "Graves of soldiers from both armies."
caption 2_1 "The depot where troops boarded in 1864."
caption 3_1 "The mill pond in spring."
caption 3_2 "The mill village after the war."
post PUT config '{"params": {"DataVersion": 2.0}}'
